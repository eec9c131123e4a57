/*
 * Collects a plant's cells, and its leaves in a separate list, into lists the caller owns while
 * PHCell.runTask walks the plant; a cell reached along several paths is added once.
 */
package alvivia.lib.planthydraulics.task;

import alvivia.lib.planthydraulics.PHCell;
import alvivia.lib.planthydraulics.PHLeaf;

import java.util.ArrayList;

/**
 * Fills the list of the cells of a plant (each cell once, soils included) and the list of its
 * leaves.
 */
public class BuildCellListTask implements PHTask {

	private ArrayList<PHCell> cells;
	private ArrayList<PHLeaf> leaves;

	public BuildCellListTask(ArrayList<PHCell> cells, ArrayList<PHLeaf> leaves) {
		this.cells = cells;
		this.leaves = leaves;
	}

	@Override
	public void execute(PHCell parentCell, PHCell cell) {
		// The same check keeps a leaf from entering the leaves list twice; contains relies on the
		// cells' equals.
		if (cells.contains(cell))
			return;
		cells.add(cell);
		if (cell instanceof PHLeaf)
			leaves.add((PHLeaf) cell);
	}

}
