/*
 * Models one soil layer as a hydraulic cell. The constructor turns the volumetric water contents
 * at field capacity, wilting point, saturation and residual into water quantities in mmol. Water
 * potential and conductance are delegated to a PHSoilConductanceEquations object bound back to
 * this soil. Each conductance update caches the relative extractable water (rew), which
 * evaporation and the output lines read, so computeConductance must run before evaporation in a
 * step. Layers sort by rank, and only rank 1, the top soil, evaporates. The class also writes
 * per-cell semicolon-separated lines and collects end-of-month water quantities.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHSoilParameters;
import alvivia.lib.planthydraulics.writer.SoilDayYearAggregator;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

public class PHSoil extends PHCell implements Comparable {

	public static final double WATER_POTENTIAL_AT_FIELD_CAPACITY = 0.033;
	public static final double WATER_POTENTIAL_AT_WILTING_POINT = 1.5;

	private PHPixel pixel;
	
	private int rank;
	private double maxDepth;
	private double height;
	private double rockFraction;
	private double soilVolume;
	private double footPrint_m2;
	private double thetaFieldCapacity;
	private double thetaAtWiltingPoint;
	private double thetaSaturationCapacity;
	private double thetaResidual;
	private double waterQuantityAtFieldCapacity;
	private double waterQuantityAtWiltingPoint;
	private double waterQuantityAtSaturation;
	private double waterQuantityAtResidual;

	private PHSoilConductanceEquations soilConductanceEquations;

	private List<Double> waterQuantitiesAtEndofMonth = new ArrayList<>();
	
	private SoilDayYearAggregator soilDayYearAggregator;
	private BufferedWriter soilLevelAggregatedWriter;
	
	private double deepestSoilMaxDepth;
	private double soilConductance;
	private double soilConductivity;
	private double Bgc;

	private String rootMode;

	private double rew;

	protected boolean betaRootProfileActivated = true;

	/**
	 * The equations object from the parameters is bound to this soil, because its conductance
	 * calculation reads this layer's height and depths and writes results back here.
	 */
	public PHSoil(int id, String name, PHSoilParameters sp, double deepestSoilMaxDepth) {

		super(id, name,
				sp.initialWaterQuantity,
				sp.initialWaterPotential,
				-1);

		rank = sp.rank;
		maxDepth = sp.maxDepth;
		height = sp.height_m;
		rockFraction = sp.rockFraction;
		soilVolume = sp.soilVolume;
		footPrint_m2 = sp.footPrint_m2;
		thetaFieldCapacity = sp.thetaFieldCapacity;
		thetaAtWiltingPoint = sp.thetaAtWiltingPoint;
		thetaSaturationCapacity = sp.thetaSaturationCapacity;
		thetaResidual = sp.thetaResidual;

		waterQuantityAtFieldCapacity = PHTools.m3_to_mmol(thetaFieldCapacity * soilVolume);
		waterQuantityAtWiltingPoint = PHTools.m3_to_mmol(thetaAtWiltingPoint * soilVolume);
		waterQuantityAtSaturation = PHTools.m3_to_mmol(thetaSaturationCapacity * soilVolume);
		waterQuantityAtResidual = PHTools.m3_to_mmol(thetaResidual * soilVolume);

		this.soilConductanceEquations = sp.soilConductanceEquations;
		soilConductanceEquations.setSoil(this);

		// Starts as NaN; computeCapacitance recomputes it from the water quantity.
		capacitance = Double.NaN;

		this.deepestSoilMaxDepth = deepestSoilMaxDepth;
		this.rootMode = sp.rootMode;

	}

	public double getDeepestSoilMaxDepth() {
		return this.deepestSoilMaxDepth;
	}

	/**
	 * Keeps the previous potential before recomputing it. The relative water content is measured
	 * against saturation, so 900 of 1000 mmol gives 0.9.
	 */
	@Override
	public void computeWaterPotentialFromWaterQuantity(PHClimateHour climHour) {
		waterPotentialLastSmallTimeStep = waterPotential;
		waterPotential = soilConductanceEquations.computeWaterPotential(waterQuantity, soilVolume);
		relativeWaterContent = waterQuantity / waterQuantityAtSaturation;
	}
	
	/**
	 * The result depends on the plant, through its root length in this layer. The rew refreshed by
	 * this call is the value used by evaporation and by writeCellLevelLine.
	 */
	@Override
	public void computeConductance(PHClimateHour climHour, PHPlant plant) {
		conductance = soilConductanceEquations.computeConductance(waterQuantity, soilVolume, plant);
		rew = soilConductanceEquations.getRew();
	}

	@Override
	public void computeSink(double explicitSmallTimeStep, PHClimateHour climHour) {
	}

	@Override
	public void computeCapacitance(PHClimateHour climHour) {
		computeCapacitanceFromWaterQuantity();
	}

	/**
	 * In ECOS_MODE the soil conductance already includes the root-to-trunk path, so it is returned
	 * unchanged. Otherwise the resistances are added in series, with half of the parent's
	 * resistance. For example, a parent conductance of 2 and a soil conductance of 1 give
	 * resistances of 0.25 and 1, so k = 0.8.
	 */
	@Override
	public double computeConductanceForFluxFrom(PHCell parentCell) {
		if(this.rootMode.equals("ECOS_MODE")) {
			return getConductance();
		} else {
			double parentResistance = 0.5/parentCell.getConductance();
			double soilResistance = 1/getConductance();
			double k = 1/(parentResistance + soilResistance);
			return k;
		}
	}

	
	
	/**
	 * Removes one large time step of evaporation from the soil's water quantity and returns that
	 * amount in mmol. The soil conductance is gSoilMax scaled by the cached rew. The flux is the
	 * smaller of a vapour-pressure-deficit demand and a share of potential evapotranspiration
	 * damped by the canopy as exp(-0.5·lai); with lai 2 that factor is about 0.37. It returns 0
	 * for any layer other than the top one and for temperatures below zero.
	 */
	public static double evaporation(PHSoil soil, double pet_mm, double rh, double temp, double siteGSoilMax, double lai, double largeTimeStep){

		// only the top soil layer evaporates
		if(!soil.isTopSoil()){
			return 0.;
		}

		// The soil temperature is taken to be the air temperature.
		double Tsoil = temp;

		if(Tsoil < 0){
			return(0);
		}

		double g_Soil = siteGSoilMax * soil.rew;

		double VPDsoil = PHClimateHour.computeVPDfromRHandT(rh, temp);
		double E_Soil1 = g_Soil * VPDsoil/101.3;

		// 1 mm over 1 m2 is 1 kg of water, 1e6/18 mmol
		double ETP_mmol_s = 1000*1000*pet_mm/largeTimeStep / 18.;

		double K = 0.5;
		// g_Soil/siteGSoilMax equals the soil's rew, so this term is the potential rate scaled by
		// rew and by light extinction through the canopy.
		double E_Soil2 = g_Soil/siteGSoilMax * ETP_mmol_s * Math.exp(-K*lai);


		double E_Soil = Math.min(E_Soil1, E_Soil2);
		// Multiplies the rate per m2 by the footprint and by the step length to give the total
		// mmol over the step.
		double evaporation = E_Soil * soil.footPrint_m2 * largeTimeStep;
		soil.waterQuantity -= evaporation;
		return evaporation;


	}


	public PHSoilConductanceEquations getUnsaturatedConductivityEquation() {
		return soilConductanceEquations;
	}

	public void setPixel(PHPixel pixel) {
		this.pixel = pixel;
	}

	public PHPixel getPixel() {
		return pixel;
	}

	public int getRank() {
		return rank;
	}
	public boolean isTopSoil() {
		return rank == 1;
	}
	public double getHeight() {
		return height;
	}
	public double getRockFraction() {
		return rockFraction;
	}
	public double getSoilVolume() {
		return soilVolume;
	}
	public double getFootPrint_m2() {
		return footPrint_m2;
	}
	public double getThetaFieldCapacity() {
		return thetaFieldCapacity;
	}
	public double getThetaSaturationCapacity() {
		return thetaSaturationCapacity;
	}
	public double getThetaResidual() {
		return thetaResidual;
	}
	public double getWaterQuantityAtFieldCapacity() {
		return waterQuantityAtFieldCapacity;
	}
	public double getWaterQuantityAtWiltingPoint() {
		return waterQuantityAtWiltingPoint;
	}
	public double getWaterQuantityAtSaturation() {
		return waterQuantityAtSaturation;
	}
	public double getWaterQuantityAtResidual() {
		return waterQuantityAtResidual;
	}
	public double getMaxDepth() {
		return maxDepth;
	}
	/**
	 * The depth of the layer's top, e.g. a maxDepth of 0.6 and a height of 0.3 give 0.3.
	 */
	public double getMinDepth() {
		return maxDepth - height;
	}

	public void setSoilConductance(double soilConductance) {
		this.soilConductance = soilConductance;
	}

	public void setSoilConductivity(double soilConductivity) {
		this.soilConductivity = soilConductivity;
	}

	public void setBgc(double bgc) {
		Bgc = bgc;
	}


	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(super.toString());
		String CR = "\n";
		b.append(CR);
		b.append("   REW: " + this.soilConductanceEquations.getRew());
		return "" + b;
	}


	/**
	 * Orders layers by ascending rank; PHPixel.getSoils relies on this ordering. The argument is
	 * cast without a type check.
	 */
	@Override
	public int compareTo(Object o) {
		PHSoil other = (PHSoil) o;

		if (this.rank < other.rank) {
			return -1;
		} else if (rank > other.rank) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Appends the current water quantity; the caller decides when a month ends.
	 */
	public void addMonthlyWaterQuantity() {
		waterQuantitiesAtEndofMonth.add(getWaterQuantity());
	}

	public List<Double> getWaterQuantitiesAtEndofMonth() {
		return waterQuantitiesAtEndofMonth;
	}

	public SoilDayYearAggregator getSoilDayYearAggregator() {
		return soilDayYearAggregator;
	}

	public void setSoilDayYearAggregator(SoilDayYearAggregator soilDayYearAggregator) {
		this.soilDayYearAggregator = soilDayYearAggregator;
	}

	public void setWriters(BufferedWriter soilLevelAggregatedWriter) {
		this.soilLevelAggregatedWriter = soilLevelAggregatedWriter;
	}

	public BufferedWriter getSoilLevelAggregatedWriter() {
		return soilLevelAggregatedWriter;
	}

	@Override
	public void writeCellLevelLine(BufferedWriter out, boolean writeHeader, int simulationDay, double time_s) throws Exception {
		String SEP = ";";
		// The header is written whenever the flag is set. Its columns must stay in the same order
		// as the fields of the data line below.
		if (writeHeader){
			String header = ""
					+ "simulationDay"      + SEP
					+ "time_s"             + SEP
					+ "waterQuantity"      + SEP
					+ "waterPotential"     + SEP
					+ "conductance"        + SEP
					+ "capacitance"        + SEP
					+ "relativeWaterContent" + SEP
					+ "timeStepCFL"        + SEP
					+ "sinkSum"            + SEP
					+ "fluxSum"            + SEP
					+ "soilConductance"     + SEP
					+ "soilConductivity"     + SEP
					+ "Bgc"     + SEP
					+ "rew"

					;

			out.write(header);
			out.newLine();
		}


			// A second call at the same simulationDay and time_s writes nothing. The header is still
			// written before this check.
			if(simulationDay == cellLevelWriting_simulationDay_of_last_write && time_s == cellLevelWriting_time_s_of_last_write) {
				return;
			}
			cellLevelWriting_simulationDay_of_last_write = simulationDay;
			cellLevelWriting_time_s_of_last_write = time_s;

			String line = "" + simulationDay 				     +
					SEP + time_s
					+ SEP + waterQuantity
					+ SEP + waterPotential
					+ SEP + conductance
					+ SEP + capacitance
					+ SEP + relativeWaterContent
					+ SEP + timeStepCFL
					+ SEP + sinkSum
					+ SEP + fluxSum
					+ SEP + soilConductance
					+ SEP + soilConductivity
					+ SEP + Bgc
					+ SEP + rew

					;
			out.write(line); out.newLine();
	}

}
