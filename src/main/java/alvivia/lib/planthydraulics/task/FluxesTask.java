/*
 * Accumulates, over one walk of a plant, each cell's net flux and the conductance sum of its
 * links, and refreshes the cell's CFL time step after every link is added.
 */
package alvivia.lib.planthydraulics.task;

import alvivia.lib.planthydraulics.PHCell;

import java.util.HashSet;
import java.util.Set;

/**
 * Explicit scheme: the flux of each link, F = k (psi_parent - psi_cell), enters the cell and
 * leaves the parent. Each cell's CFL time step is its capacitance over the sum of the conductances
 * of its links. One instance serves one walk.
 */
public class FluxesTask implements PHTask {

	/**
	 * Holds the cells whose conductance sum was already reset in this walk; a reused instance
	 * would skip those resets.
	 */
	private Set<PHCell> visited = new HashSet<>();

	/**
	 * The time scheme is of order 1, in PHCell.updateWaterQuantity.
	 */
	public FluxesTask(int timeSchemeOrder) {
	}

	@Override
	public void execute(PHCell parentCell, PHCell cell) {
		// The first cell has no incoming link; adding 0 still resets its conductance sum.
		if (parentCell == null) {
			addConductance(cell, 0);
			return;
		}
		double k = cell.computeConductanceForFluxFrom(parentCell);
		// Example: k 2 with the parent at -0.5 MPa and the cell at -1.0 MPa gives a flux of 1 into
		// the cell and out of the parent.
		double flux = k * (parentCell.getWaterPotential() - cell.getWaterPotential());
		cell.setFluxSum(cell.getFluxSum() + flux);
		parentCell.setFluxSum(parentCell.getFluxSum() - flux);
		addConductance(cell, k);
		addConductance(parentCell, k);
	}

	private void addConductance(PHCell cell, double k) {
		// the sum restarts at the first visit of the cell in this walk
		if (visited.add(cell))
			cell.setConductanceSum(0);
		cell.addConductance(k);
		cell.setTimeStepCFL(cell.getCapacitance() / cell.getConductanceSum());
	}

}
