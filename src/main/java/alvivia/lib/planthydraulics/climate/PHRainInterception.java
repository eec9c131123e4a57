package alvivia.lib.planthydraulics.climate;

import alvivia.lib.planthydraulics.PHPixel;
import alvivia.lib.planthydraulics.PHPlant;

import java.util.List;

/**
 *         Computes the rain intercepted by the leaves and the water that went
 *         to the soil.
 * 
 */
public class PHRainInterception {

	// Plant canopy water storage capacity of liquid precipitation
	private double storageCapacity;

	// water retained on the canopy
	private double waterStoredOnLeavesAtEndOfDay = 0.;

	private double waterStoredOnLeavesBeforeEvaporation = 0.;
	private double dayEvaporatedInterceptedWater = 0.;

	/**
	 * Constructor with canopy water storage capacity of liquid precipitation
	 * 
	 * @param storageCapacity the water storage capacity per unit of LAI
	 */
	public PHRainInterception(double storageCapacity) {
		this.storageCapacity = storageCapacity;
	}

	/**
	 * 
	 * Applies the daily rain to the canopy: part of it is intercepted by the
	 * leaves, the stored water evaporates up to the pet, the rest goes to the soil.
	 * 
	 * @param pixel                         the pixel holding the canopy
	 * @param alivePlants                   the alive plants
	 * @param rainfall                      the daily rainfall
	 * @param pet                           the daily potential evapotranspiration
	 * @param waterStoredOnLeavesAtEndOfDay the water stored on the leaves at the
	 *                                      end of the previous day
	 * @return the rainfall reaching the soil
	 */
	public double execute(PHPixel pixel, List<PHPlant> alivePlants, double rainfall, double pet,
			double waterStoredOnLeavesAtEndOfDay) {

		// The parameter shadows the field. The carried-over storage comes from the argument, and
		// the field receives the new end-of-day value.
		double leafAreaTotal = pixel.getLeafArea();
		double LAI = leafAreaTotal / pixel.getFootPrint_m2();
		double K_extinction = 0.5;

		// Fraction of canopy cover
		double FCC = 1. - Math.exp(-K_extinction * LAI);

		// PptIntercep = Potentiel de precipitations interceptees
		// In case we support a big leaf AREA, it means many heavy leaves
		// their water intercepted usable capacity is therefore magnified
		double canopyStorageCapacity = storageCapacity * LAI;

		// variable ppt_to_soil
		double pptSoil = 0;

		// if the canopy can store all the intercepted rain, Ppt_soil is Ppt*(1-FCC)
		if ((rainfall * FCC) <= canopyStorageCapacity - waterStoredOnLeavesAtEndOfDay) {
			pptSoil = rainfall * (1 - FCC);
			this.waterStoredOnLeavesAtEndOfDay = waterStoredOnLeavesAtEndOfDay + rainfall * FCC;

		} else if ((rainfall * FCC) > canopyStorageCapacity - waterStoredOnLeavesAtEndOfDay) {
			// Overflow case: everything beyond the free room, including the uncovered fraction,
			// reaches the soil. Example: rain 10 with free room 1 gives 9.
			pptSoil = rainfall - (canopyStorageCapacity - waterStoredOnLeavesAtEndOfDay);
			this.waterStoredOnLeavesAtEndOfDay = canopyStorageCapacity;

		}

		dayEvaporatedInterceptedWater = 0.;
		// Snapshot taken before evaporation, exposed through its getter.
		waterStoredOnLeavesBeforeEvaporation = this.waterStoredOnLeavesAtEndOfDay;

		// Evaporation is capped by pet, so the stored water never drops below 0.
		if (pet >= this.waterStoredOnLeavesAtEndOfDay) {
			dayEvaporatedInterceptedWater = this.waterStoredOnLeavesAtEndOfDay;
			this.waterStoredOnLeavesAtEndOfDay = 0.;
		} else {
			this.waterStoredOnLeavesAtEndOfDay -= pet;
			dayEvaporatedInterceptedWater = pet;
		}

		return pptSoil;
	}

	public double getWaterStoredOnLeavesAtEndOfDay() {
		return waterStoredOnLeavesAtEndOfDay;
	}

	public double getWaterStoredOnLeavesBeforeEvaporation() {
		return waterStoredOnLeavesBeforeEvaporation;
	}

	public double getDayEvaporatedInterceptedWater() {
		return dayEvaporatedInterceptedWater;
	}

}
