/*
 * Living tissue of an organ: its potential comes from its relative water content through a
 * pressure-volume curve, and its capacitance is that curve's slope. Water leaves only through
 * cuticular transpiration, which computeSink adds from the organ's adjusted cuticular conductance
 * and either the leaf or the air VPD.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

import java.io.BufferedWriter;

/**
 * The living cells of an organ. Their pressure-volume curve gives the potential from the relative
 * water content RWC: turgor max(0, -Pi0 - epsilon (1 - RWC)) plus osmotic potential Pi0 / RWC.
 * Water leaves through the cuticle (cuticular transpiration).
 */
public class PHSymplasm extends PHCell {

	private PHOrgan organ;
	private double osmoticPotentialAtFullTurgor; // Pi0, negative
	private double elasticityModulus;
	private double cuticularConductanceAt20deg;
	private double cuticularConductance;

	public double area; // m2, exchange surface with the air

	public PHSymplasm(int id, String name, PHOrgan organ, PHSymplasmParameters sp) {
		super(id, name, sp.initialWaterQuantity, sp.initialWaterPotential, sp.initialConductance);
		this.organ = organ;
		this.osmoticPotentialAtFullTurgor = sp.osmoticPotentialAtFullTurgor;
		this.elasticityModulus = sp.elasticityModulus;
		this.cuticularConductanceAt20deg = sp.cuticularConductanceAt20deg;
		this.cuticularConductance = sp.cuticularConductanceAt20deg;
		this.area = sp.area;
		// relativeWaterContent is still 1 here, so with a negative Pi0 the starting capacitance is
		// Q0 / (epsilon - Pi0).
		computeCapacitance(null);
	}

	/**
	 * Turgor pressure (MPa) at the current relative water content.
	 */
	public double getTurgorPressure() {
		// Falls linearly as water is lost and is 0 below RWC 1 + Pi0 / epsilon; e.g. Pi0 -2 and
		// epsilon 10 give 1 MPa at RWC 0.9 and 0 from 0.8 down.
		return Math.max(0, -osmoticPotentialAtFullTurgor - elasticityModulus * (1 - relativeWaterContent));
	}

	@Override
	public void computeWaterPotentialFromWaterQuantity(PHClimateHour climHour) {
		waterPotentialLastSmallTimeStep = waterPotential;
		relativeWaterContent = waterQuantity / initialWaterQuantity;
		// With Pi0 -2, epsilon 10 and RWC 0.9 this gives 1 + (-2 / 0.9) = -1.22 MPa.
		waterPotential = getTurgorPressure() + osmoticPotentialAtFullTurgor / relativeWaterContent;
	}

	/**
	 * dQ/dpsi of the pressure-volume curve: Q0 / (epsilon (while turgid) - Pi0 / RWC^2).
	 */
	@Override
	public void computeCapacitance(PHClimateHour climHour) {
		// Past turgor loss only the osmotic term remains, so the slope shrinks and the capacitance
		// rises; with the values above at RWC 0.9 the slope is 10 + 2.47 = 12.47 MPa per unit of
		// RWC.
		double dPsidRWC = (getTurgorPressure() > 0 ? elasticityModulus : 0)
				- osmoticPotentialAtFullTurgor / (relativeWaterContent * relativeWaterContent);
		capacitance = initialWaterQuantity / dPsidRWC;
	}

	@Override
	public void computeConductance(PHClimateHour climHour, PHPlant plant) {
		conductance = initialConductance;
	}

	/**
	 * Cuticular transpiration (mmol/s): conductance times the VPD (kPa) over the atmospheric
	 * pressure (101.3 kPa) times the area, at the leaf VPD for a leaf.
	 */
	@Override
	public void computeSink(double smallTimeStep, PHClimateHour climHour) {
		cuticularConductance = organ.computeCuticularConductance(cuticularConductanceAt20deg, climHour);
		// A leaf uses the VPD from its own energy balance; any other organ uses the air's.
		double vpd = organ instanceof PHLeaf ? ((PHLeaf) organ).getLeafEnergyBalance().getLeafVPD() : climHour.vpd;
		// Added rather than assigned, so the caller must reset sinkSum; VPD / 101.3 is a mole
		// fraction, e.g. 2.026 kPa gives 0.02.
		sinkSum += cuticularConductance * vpd / 101.3 * area;
	}

	public double getCuticularConductance() {
		return cuticularConductance;
	}

	public PHOrgan getOrgan() {
		return organ;
	}

	@Override
	public void writeCellLevelLine(BufferedWriter out, boolean writeHeader, int simulationDay, double time_s)
			throws Exception {
		String SEP = ";";
		if (writeHeader) {
			out.write("simulationDay" + SEP + "time_s" + SEP + "waterQuantity" + SEP + "waterPotential" + SEP
					+ "conductance" + SEP + "capacitance" + SEP + "relativeWaterContent" + SEP + "timeStepCFL" + SEP
					+ "sinkSum" + SEP + "fluxSum" + SEP + "turgorPressure" + SEP + "cuticularConductance" + SEP + "area");
			out.newLine();
		}
		out.write("" + simulationDay + SEP + time_s + SEP + waterQuantity + SEP + waterPotential + SEP + conductance + SEP
				+ capacitance + SEP + relativeWaterContent + SEP + timeStepCFL + SEP + sinkSum + SEP + fluxSum + SEP
				+ getTurgorPressure() + SEP + cuticularConductance + SEP + area);
		out.newLine();
	}

}
