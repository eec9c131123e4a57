/*
 * Collects the hydraulic outputs of one plant over a simulation run. Callers pass each simulation
 * time step to update, but it only acts on whole-hour marks. On each such hour it adds
 * transpiration to a yearly sum and accumulates daytime stomatal regulation factors. It records a
 * leaf water potential at 3 h, and closes the day at 23 h with a defoliation value and a mean
 * closure value. From day 365 on, the 23 h call also overwrites snapshot fields such as
 * conductance, loss of conductance, turgor and trunk water potential.
 */
package alvivia.lib.planthydraulics.forcepssureau;

import alvivia.lib.planthydraulics.PHApoplasm;
import alvivia.lib.planthydraulics.PHCell;
import alvivia.lib.planthydraulics.PHLeaf;
import alvivia.lib.planthydraulics.PHPlant;
import alvivia.lib.planthydraulics.PHSoil;
import alvivia.lib.planthydraulics.PHSymplasm;
import alvivia.lib.planthydraulics.climate.PHClimateHour;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SureauClassOutput implements Serializable {

	public static final int UPDATE_STEP = 3600; // s

	private double hydraulicConductance;
	private double trunkApoplasmPLC;
	private double leafApoplasmPLC;
	private double trunkTurgorPressure;
	public List<Double> dailyLeafWaterStatusList;
	public List<Double> dailyStomatalClosureList;
	public List<Double> dailyDefoliationPercentageList;
	private double yearlyTranspirationSum;
	private double classFoliageArea;
	private double endOfYearTrunkApoplasmWaterPotential;

	private double dailyStomatalClosure = 0.;
	private double dailyStomatalClosureCount = 0.;

	/**
	 * The three lists are stored by reference, so later calls to update append into the caller's
	 * own lists.
	 */
	public SureauClassOutput(double hydraulicConductance, double trunkApoplasmPLC, double leafApoplasmPLC,
			double trunkTurgorPressure, double yearlyTranspirationSum, double classFoliageArea,
			List<Double> dailyLeafWaterStatusList, List<Double> stomatalClosureList,
			List<Double> dailyDefoliationPercentageList, double endOfYearTrunkApoplasmWaterPotential) {
		this.hydraulicConductance = hydraulicConductance;
		this.trunkApoplasmPLC = trunkApoplasmPLC;
		this.leafApoplasmPLC = leafApoplasmPLC;
		this.trunkTurgorPressure = trunkTurgorPressure;
		this.yearlyTranspirationSum = yearlyTranspirationSum;
		this.classFoliageArea = classFoliageArea;
		this.dailyLeafWaterStatusList = dailyLeafWaterStatusList;
		this.dailyStomatalClosureList = stomatalClosureList;
		this.dailyDefoliationPercentageList = dailyDefoliationPercentageList;
		this.endOfYearTrunkApoplasmWaterPotential = endOfYearTrunkApoplasmWaterPotential;
	}

	/**
	 * Rounds the time to whole milliseconds before the modulo, so 7200.0004 s counts as an hour
	 * mark while 7200.4 s gives a remainder of 400 and is skipped.
	 */
	private boolean timeToUpdate(double time_s) {
		return (Math.round(time_s * 1000) % (UPDATE_STEP * 1000)) == 0;
	}

	public void update(PHPlant plant, int simulationDay, PHClimateHour climHour, double time_s) throws Exception {

		if (!timeToUpdate(time_s))
			return;

		double soilConductanceSum = 0;
		double leafApoplasmPLC = 0.;
		double axialHydraulicResistance = 0.;

		for (PHCell pc : plant.getCellList()) {

			// Because && binds tighter than ||, this matches every apoplasm cell plus leaf
			// symplasm cells only, and their resistances add in series.
			if (pc instanceof PHApoplasm || pc instanceof PHSymplasm && ((PHSymplasm) pc).getOrgan() instanceof PHLeaf) {
				axialHydraulicResistance += 1 / pc.getConductance();
			}

			if (pc instanceof PHSoil) {
				soilConductanceSum += pc.getConductance();
			}

			// Each leaf overwrites leafApoplasmPLC, so the last leaf in the cell list wins. At 3
			// h, each leaf appends one water potential.
			if (pc instanceof PHLeaf) {
				leafApoplasmPLC = ((PHLeaf) pc).percentLossOfConductance;
				if (time_s == 3 * UPDATE_STEP) {
					dailyLeafWaterStatusList.add(((PHLeaf) pc).getSymplasm().getWaterPotential());
				}

				// we record the stomatal closure during day time only
				if (climHour.rg_W > 0.) {
					// Sums add across every leaf and every daytime hour of the day, until the 23 h
					// reset below.
					double regulationFactor = ((PHLeaf) pc).getEvaporativeSite().getRegulationFactor();
					this.dailyStomatalClosure += regulationFactor;
					this.dailyStomatalClosureCount++;
				}

			}

		}

		// The factors reduce to 3600 * 18 / 1e9 * 100 = 0.00648. For example, a transpiration of
		// 1000 on a 10 m2 footprint adds 0.648.
		double transpiration_cm_m2 = (plant.getTranspiration() * 3600 * 18 / 1000 / 1000 / 1000) * 1000 / 10
				/ plant.getFootPrint_m2();

		setYearlyTranspirationSum(getYearlyTranspirationSum() + transpiration_cm_m2);

		double trunkApoplasmPLC = plant.getTrunk().percentLossOfConductance;

		double trunkApoplasmWaterPotential = plant.getTrunk().getWaterPotential();
		// Compute the hydraulic conductance between the soil and the leaves, including
		// axial conductance (apoplasm cells and leaf symplasm)
		double soilToLeafHydraulicConductance = 1 / (axialHydraulicResistance + 1 / soilConductanceSum);

		double trunkTurgorPressure = plant.getTrunk().getSymplasm().getTurgorPressure();

		// The 23 h call closes the day. It records defoliation and stores 1 as the closure value
		// when no daytime samples were taken. The reset must come after the mean is stored.
		if (time_s == 23 * UPDATE_STEP) {
			this.dailyDefoliationPercentageList.add(plant.getDefoliationPercentage());

			if (this.dailyStomatalClosureCount == 0) {
				this.dailyStomatalClosureList.add(1.);
			} else {
				this.dailyStomatalClosureList
						.add(this.dailyStomatalClosure / this.dailyStomatalClosureCount);
			}
			this.dailyStomatalClosure = 0;
			this.dailyStomatalClosureCount = 0;
		}

		// From day 365 on, these setters run on every 23 h call, so the values from the last such
		// day are kept.
		if (simulationDay >= 365) {
			if (time_s == 23 * UPDATE_STEP) {
				setHydraulicConductance(soilToLeafHydraulicConductance);
				setTrunkApoplasmPLC(trunkApoplasmPLC);
				setLeafApoplasmPLC(leafApoplasmPLC);
				setTrunkTurgorPressure(trunkTurgorPressure);

				setClassFoliageArea(plant.getLeafAreaMax());

				setEndOfYearTrunkApoplasmWaterPotential(trunkApoplasmWaterPotential);

			}
		}

	}

	/**
	 * Other fields keep their default 0 until update or the setters change them.
	 */
	public SureauClassOutput() {
		this.dailyStomatalClosureList = new ArrayList<>();
		this.dailyLeafWaterStatusList = new ArrayList<>();
		this.dailyDefoliationPercentageList = new ArrayList<>();
	}

	public double getHydraulicConductance() {
		return this.hydraulicConductance;
	}

	public double getTrunkApoplasmPLC() {
		return this.trunkApoplasmPLC;
	}

	public double getLeafApoplasmPLC() {
		return this.leafApoplasmPLC;
	}

	public double getEndOfYearTrunkApoplasmWaterPotential() {
		return this.endOfYearTrunkApoplasmWaterPotential;
	}

	public double getTrunkTurgorPressure() {
		return this.trunkTurgorPressure;
	}

	public double getYearlyTranspirationSum() {
		return this.yearlyTranspirationSum;
	}

	/**
	 * Example: a yearly sum of 50 with a tree foliage area of 20 and a class foliage area of 40
	 * gives 50 * (20 / 2 / 40) = 12.5.
	 */
	public double getTreeYearlyTranspirationSum(double treeFoliageArea) {
		return this.yearlyTranspirationSum * (treeFoliageArea / 2 / classFoliageArea);
	}

	public void setYearlyTranspirationSum(double transpiration) {
		this.yearlyTranspirationSum = transpiration;
	}

	public void setHydraulicConductance(double hydraulicConductance) {
		this.hydraulicConductance = hydraulicConductance;
	}

	public void setTrunkApoplasmPLC(double trunkApoplasmPLC) {
		this.trunkApoplasmPLC = trunkApoplasmPLC;
	}

	public void setLeafApoplasmPLC(double leafApoplasmPLC) {
		this.leafApoplasmPLC = leafApoplasmPLC;
	}

	public void setEndOfYearTrunkApoplasmWaterPotential(double endOfYearTrunkApoplasmWaterPotential) {
		this.endOfYearTrunkApoplasmWaterPotential = endOfYearTrunkApoplasmWaterPotential;
	}

	public void setTrunkTurgorPressure(double trunkTurgorPressure) {
		this.trunkTurgorPressure = trunkTurgorPressure;
	}

	public void setClassFoliageArea(double classFoliageArea) {
		this.classFoliageArea = classFoliageArea;
	}

	public List<Double> getDailyStomatalClosureList() {
		return this.dailyStomatalClosureList;
	}

	public List<Double> getDailyLeafWaterStatusList() {
		return this.dailyLeafWaterStatusList;
	}

	public List<Double> getDailyDefoliationPercentageList() {
		return this.dailyDefoliationPercentageList;
	}

	/**
	 * Days are 1-based and the range is inclusive. Unfolding 100 and senescence 102 average list
	 * entries 99 to 101 over 3 days. The list must hold at least senescenceDate entries.
	 */
	public double getMeanDefoliationPercentage(int unfoldingDate, int senescenceDate) {
		double meanDefoliationPercentage = 0.;
		for (int doy = unfoldingDate; doy <= senescenceDate; doy++) {
			meanDefoliationPercentage += dailyDefoliationPercentageList.get(doy - 1);
		}
		meanDefoliationPercentage /= (senescenceDate - unfoldingDate + 1);

		return meanDefoliationPercentage;
	}

}
