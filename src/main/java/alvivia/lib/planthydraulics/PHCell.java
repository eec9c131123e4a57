/*
 * Base of the network's water compartments: it holds one cell's water state, its links to its
 * neighbours, and two ways to advance that state by a small time step. Either updateWaterQuantity
 * moves the quantity explicitly from fluxSum and sinkSum and the subclass then derives the
 * potential, or the semi-implicit pair solves for the new potential from conductanceSum and
 * conductanceTimesPotentialSum and lets the quantity follow through the capacitance. These sums
 * are filled from outside through the setters and add methods, and computeSink adds to sinkSum, so
 * all of them must be reset before each step. runTask is how a computation visits every cell of a
 * plant.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.task.PHTask;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A water compartment of the plant hydraulics network: its water quantity (mmol), water potential
 * (MPa), capacitance (mmol/MPa) and conductance (mmol/s/MPa). Cells are linked both ways; water
 * moves along the links from the higher to the lower potential and leaves the network through the
 * sinks (transpiration, in mmol/s).
 */
public abstract class PHCell {

	protected int id;
	protected String name;

	protected double waterQuantity;
	protected double waterPotential;
	protected double waterQuantityLastSmallTimeStep;
	protected double waterPotentialLastSmallTimeStep;
	protected double initialWaterQuantity;
	protected double initialConductance;
	protected double conductance;
	protected double capacitance;
	protected double relativeWaterContent = 1;

	// the largest explicit time step this cell allows (s), capacitance over the sum of its link
	// conductances
	protected double timeStepCFL = Double.MAX_VALUE;

	// rates in mmol/s: sinkSum leaves the cell, fluxSum is the net inflow from the linked cells
	protected double sinkSum;
	protected double fluxSum;

	// semi-implicit scheme: sum of the link conductances and of conductance times the potential at
	// the other end of each link
	protected double conductanceSum;
	protected double conductanceTimesPotentialSum;

	protected double waterPotentialMinEverReached;

	// -1: the first write always happens
	protected double cellLevelWriting_time_s_of_last_write = -1;
	protected int cellLevelWriting_simulationDay_of_last_write = -1;

	// state at the last capacitance computation (finite difference)
	private double capacitanceMemoQ = Double.NaN;
	private double capacitanceMemoPsi = Double.NaN;

	/**
	 * Neighbours in both directions, in the order of the calls to link.
	 */
	private List<PHCell> links = new ArrayList<>();

	/**
	 * An initial conductance of -1 means it is computed at the first step.
	 */
	protected PHCell(int id, String name, double initialWaterQuantity, double initialWaterPotential,
			double initialConductance) {
		this.id = id;
		this.name = name;
		this.initialWaterQuantity = initialWaterQuantity;
		this.waterQuantity = initialWaterQuantity;
		this.waterQuantityLastSmallTimeStep = initialWaterQuantity;
		this.waterPotential = initialWaterPotential;
		this.waterPotentialLastSmallTimeStep = initialWaterPotential;
		this.waterPotentialMinEverReached = initialWaterPotential;
		this.initialConductance = initialConductance;
		this.conductance = initialConductance;
	}

	/**
	 * Links the two cells both ways.
	 */
	public static void link(PHCell c1, PHCell c2) {
		// Nothing prevents a pair from being linked twice; the child would then appear twice in
		// the parent's list and be visited twice by runTask.
		c1.links.add(c2);
		c2.links.add(c1);
	}

	/**
	 * Runs the task on this cell, then on the linked cells away from the parent. The walk does not
	 * go on from a soil: soils are shared by the plants.
	 */
	public void runTask(PHCell parent, PHTask task) throws Exception {
		// The task runs before the children are visited, so a cell is always handled before the
		// cells reached through it.
		task.execute(parent, this);
		// A soil reached from a plant ends that branch, while a walk that starts at a soil (parent
		// null) still goes into every linked plant.
		if (this instanceof PHSoil && parent != null)
			return;
		for (PHCell c : links) {
			// Only the parent is skipped, so each cell is visited once only if the links below the
			// start form a tree.
			if (c != parent)
				c.runTask(this, task);
		}
	}

	public abstract void computeWaterPotentialFromWaterQuantity(PHClimateHour climHour);

	public abstract void computeCapacitance(PHClimateHour climHour);

	public abstract void computeConductance(PHClimateHour climHour, PHPlant plant);

	/**
	 * Adds the cell's outflow rates (mmol/s) to sinkSum.
	 */
	public abstract void computeSink(double smallTimeStep, PHClimateHour climHour);

	public abstract void writeCellLevelLine(BufferedWriter out, boolean writeHeader, int simulationDay, double time_s)
			throws Exception;

	/**
	 * Conductance of the link from the parent cell to this cell: the two half cells in series,
	 * e.g. conductances 2 and 2 give 1/(0.25 + 0.25) = 2.
	 */
	public double computeConductanceForFluxFrom(PHCell parentCell) {
		// A cell with zero conductance makes its half resistance infinite and the link conductance
		// 0; unequal halves of 1 and 3 give 1 / (0.5 + 0.1667) = 1.5.
		return 1 / (0.5 / parentCell.getConductance() + 0.5 / getConductance());
	}

	/**
	 * Explicit (Euler, order 1) step: the water quantity changes by the net inflow minus the sinks
	 * over dt. With iTransient false (steady state) the quantity is kept.
	 */
	public void updateWaterQuantity(double dt, int order, boolean iTransient) {
		// Saved even in steady state, so the quantity difference later read by
		// computeWaterPotentialFromWaterQuantity is then zero.
		waterQuantityLastSmallTimeStep = waterQuantity;
		if (iTransient)
			waterQuantity += (fluxSum - sinkSum) * dt;
	}

	/**
	 * Semi-implicit water potential after dt, from the balance C (psi' - psi) / dt = sum k (psi_j -
	 * psi') - sinks, the other ends being held at their current potential.
	 */
	public double computeUpdatedWaterPotential_semiImplicit(double dt) {
		// Rearranged for psi': (C/dt + sum k) psi' = C/dt psi + sum k psi_j - sinks; e.g. C 10, dt
		// 1, psi -1, conductanceSum 2, conductanceTimesPotentialSum -1 and no sink give -11 / 12 =
		// -0.917 MPa.
		return (capacitance / dt * waterPotential + conductanceTimesPotentialSum - sinkSum)
				/ (capacitance / dt + conductanceSum);
	}

	/**
	 * Moves the cell to its semi-implicit potential; the water quantity follows through the
	 * capacitance.
	 */
	public void updateWaterPotential_semiImplicit(double dt) {
		double newPotential = computeUpdatedWaterPotential_semiImplicit(dt);
		waterQuantityLastSmallTimeStep = waterQuantity;
		waterPotentialLastSmallTimeStep = waterPotential;
		// The quantity changes by the same capacitance used to solve for the potential, so
		// quantity and potential stay consistent with each other.
		waterQuantity += capacitance * (newPotential - waterPotential);
		waterPotential = newPotential;
		relativeWaterContent = waterQuantity / initialWaterQuantity;
	}

	/**
	 * Capacitance as dQ/dpsi between the last computation and now, kept when the potential has not
	 * changed, at most PHPlant.maxCapacitance.
	 */
	protected void computeCapacitanceFromWaterQuantity() {
		double dPsi = waterPotential - capacitanceMemoPsi;
		// On the first call the memo is NaN and the capacitance is kept; an unchanged potential
		// would divide by zero, so the capacitance is kept then too.
		if (dPsi != 0 && !Double.isNaN(dPsi))
			capacitance = Math.min(PHPlant.maxCapacitance, Math.abs((waterQuantity - capacitanceMemoQ) / dPsi));
		// The memo is updated on every call, so the next difference spans only the interval since
		// this one.
		capacitanceMemoQ = waterQuantity;
		capacitanceMemoPsi = waterPotential;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getConductance() {
		return conductance;
	}

	public double getWaterPotential() {
		return waterPotential;
	}

	public double getWaterQuantity() {
		return waterQuantity;
	}

	public double getSinkSum() {
		return sinkSum;
	}

	public double getFluxSum() {
		return fluxSum;
	}

	public double getCapacitance() {
		return capacitance;
	}

	public double getTimeStepCFL() {
		return timeStepCFL;
	}

	public void setTimeStepCFL(double timeStepCFL) {
		this.timeStepCFL = timeStepCFL;
	}

	public double getConductanceSum() {
		return conductanceSum;
	}

	public void setSinkSum(double sinkSum) {
		this.sinkSum = sinkSum;
	}

	public void setFluxSum(double fluxSum) {
		this.fluxSum = fluxSum;
	}

	public void setConductanceSum(double conductanceSum) {
		this.conductanceSum = conductanceSum;
	}

	public void setConductanceTimesPotentialSum(double conductanceTimesPotentialSum) {
		this.conductanceTimesPotentialSum = conductanceTimesPotentialSum;
	}

	public void addConductance(double k) {
		// Accumulates, so setConductanceSum(0) must come first in a fresh step.
		conductanceSum += k;
	}

	public void addConductanceTimesPotential(double kPsi) {
		conductanceTimesPotentialSum += kPsi;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + name + "_" + id + ", waterQuantity: " + waterQuantity
				+ ", waterPotential: " + waterPotential + ", conductance: " + conductance + ", capacitance: "
				+ capacitance + ", relativeWaterContent: " + relativeWaterContent + ", sinkSum: " + sinkSum
				+ ", fluxSum: " + fluxSum;
	}

}
