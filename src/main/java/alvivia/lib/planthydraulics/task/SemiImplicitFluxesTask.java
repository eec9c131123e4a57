/*
 * Builds, for each cell, the sum of k and the sum of k times the neighbour's potential, counting
 * each link at both ends; the first cell has no parent and adds nothing.
 */
package alvivia.lib.planthydraulics.task;

import alvivia.lib.planthydraulics.PHCell;

/**
 * Semi-implicit scheme: adds the conductance k of each link, and k times the potential at the
 * other end, to the sums of both ends.
 */
public class SemiImplicitFluxesTask implements PHTask {

	@Override
	public void execute(PHCell parentCell, PHCell cell) {
		if (parentCell == null)
			return;
		double k = cell.computeConductanceForFluxFrom(parentCell);
		cell.addConductance(k);
		cell.addConductanceTimesPotential(k * parentCell.getWaterPotential());
		parentCell.addConductance(k);
		parentCell.addConductanceTimesPotential(k * cell.getWaterPotential());
	}

}
