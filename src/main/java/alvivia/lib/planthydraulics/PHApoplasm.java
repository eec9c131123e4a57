/*
 * Models an organ's xylem as a cell whose conductance shrinks as its conduits cavitate at low
 * water potential. The PLC comes from a logistic vulnerability curve read at the lowest potential
 * seen, and it only ever rises; computeConductance then scales the initial conductance by it. When
 * the potential falls below that recorded lowest value, computeKCavitation and
 * computeCavitationFlux turn the newly emptied conduits into an inflow of water. They must
 * therefore run before updateWaterPotentialMinEverReached lowers the record. The potential is
 * linear in the water quantity, with a constant capacitance.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;

import java.io.BufferedWriter;

/**
 * The xylem of an organ: a cell with a fixed capacitance whose conductance is lost by cavitation.
 * The percent loss of conductance (PLC) follows the vulnerability curve 100 / (1 + exp(slope / 25
 * (psi - p50))) at the lowest potential ever reached, and never decreases. Cavitated conduits
 * release their water into the cell.
 */
public class PHApoplasm extends PHCell {

	private double initialCapacitance;
	private double slope;
	private double p50;

	public double percentLossOfConductance;
	// conductance (mmol/s/MPa) toward the lowest potential ever reached, through which cavitation
	// releases water
	public double KCavitation;
	// rate of water released by cavitation (mmol/s)
	public double QlostByCavitation;

	/**
	 * The capacitance is set here as well as stored in initialCapacitance, so it holds a usable
	 * value before computeCapacitance first runs.
	 */
	public PHApoplasm(int id, String name, PHApoplasmParameters ap) {
		super(id, name, ap.initialWaterQuantity, ap.initialWaterPotential, ap.initialConductance);
		this.initialCapacitance = ap.initialCapacitance;
		this.capacitance = ap.initialCapacitance;
		this.slope = ap.slope;
		this.p50 = ap.p50;
		this.percentLossOfConductance = ap.initialPercentLossOfConductance;
	}

	/**
	 * PLC of the vulnerability curve at the given potential, e.g. 50 at p50.
	 */
	private double vulnerabilityCurve(double psi) {
		// With a positive slope the PLC rises toward 100 as psi falls below p50 and drops toward 0
		// above it; slope / 25 sets how steep that change is.
		return 100 / (1 + Math.exp(slope / 25 * (psi - p50)));
	}

	/**
	 * Linear in the water quantity, with the capacitance as slope.
	 */
	@Override
	public void computeWaterPotentialFromWaterQuantity(PHClimateHour climHour) {
		waterPotentialLastSmallTimeStep = waterPotential;
		// Relies on waterQuantityLastSmallTimeStep having been saved by the step that changed the
		// quantity; e.g. a capacitance of 10 mmol/MPa and a loss of 2 mmol lower the potential by
		// 0.2 MPa.
		waterPotential = waterPotentialLastSmallTimeStep + (waterQuantity - waterQuantityLastSmallTimeStep) / capacitance;
		relativeWaterContent = waterQuantity / initialWaterQuantity;
	}

	@Override
	public void computeCapacitance(PHClimateHour climHour) {
		capacitance = initialCapacitance;
	}

	/**
	 * The initial conductance reduced by the PLC; e.g. 30 percent gives 0.7 of it.
	 */
	@Override
	public void computeConductance(PHClimateHour climHour, PHPlant plant) {
		conductance = initialConductance * (1 - percentLossOfConductance / 100);
	}

	@Override
	public void computeSink(double smallTimeStep, PHClimateHour climHour) {
		// no sink in the xylem
	}

	public void computePercentLossConductance(PHClimateHour climHour) {
		// Taking the lower of the current potential and the record lets the PLC follow a drop that
		// has not yet been written into the record.
		double psi = Math.min(waterPotential, waterPotentialMinEverReached);
		// The max keeps the PLC from ever decreasing, so a later rise in potential gives back no
		// conductance.
		percentLossOfConductance = Math.max(percentLossOfConductance, vulnerabilityCurve(psi));
	}

	/**
	 * Below the lowest potential ever reached, the water of the conduits that cavitate is
	 * released: dQ/dpsi = initial water quantity x dPLC/dpsi / 100, spread over dt as a
	 * conductance.
	 */
	public void computeKCavitation(double dt) {
		double plc = vulnerabilityCurve(waterPotentialMinEverReached);
		// Size of the curve's slope at the record, in percent per MPa; at p50 the PLC is 50 and
		// this equals slope / 2, e.g. 25 for a slope of 50.
		double dPLCdPsi = slope / 25 * plc * (1 - plc / 100);
		KCavitation = initialWaterQuantity * dPLCdPsi / 100 / dt;
	}

	/**
	 * Rate of water released into the cell when its potential fell below the lowest one ever
	 * reached (mmol/s), 0 otherwise.
	 */
	public double computeCavitationFlux(double dt) {
		// Only a potential below the record yields water; e.g. KCavitation 5, a record of -2 and a
		// potential of -2.1 give 0.5 mmol/s.
		return KCavitation * Math.max(0, waterPotentialMinEverReached - waterPotential);
	}

	public void updateWaterPotentialMinEverReached() {
		// Must come after the step's cavitation flux, which becomes zero once the record equals
		// the current potential.
		waterPotentialMinEverReached = Math.min(waterPotentialMinEverReached, waterPotential);
	}

	@Override
	public void writeCellLevelLine(BufferedWriter out, boolean writeHeader, int simulationDay, double time_s)
			throws Exception {
		String SEP = ";";
		if (writeHeader) {
			out.write("simulationDay" + SEP + "time_s" + SEP + "waterQuantity" + SEP + "waterPotential" + SEP
					+ "conductance" + SEP + "capacitance" + SEP + "relativeWaterContent" + SEP + "timeStepCFL" + SEP
					+ "sinkSum" + SEP + "fluxSum" + SEP + "percentLossOfConductance" + SEP + "waterPotentialMinEverReached"
					+ SEP + "QlostByCavitation");
			out.newLine();
		}
		// One ';'-separated row per call, with values in the same column order as the header.
		out.write("" + simulationDay + SEP + time_s + SEP + waterQuantity + SEP + waterPotential + SEP + conductance + SEP
				+ capacitance + SEP + relativeWaterContent + SEP + timeStepCFL + SEP + sinkSum + SEP + fluxSum + SEP
				+ percentLossOfConductance + SEP + waterPotentialMinEverReached + SEP + QlostByCavitation);
		out.newLine();
	}

}
