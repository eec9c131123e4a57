/*
 * Holds a plot's cells in a list of its own.
 */
package alvivia.defaulttype.plotofcells;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A plot divided into cells.
 */
public class PlotOfCells {

	private List<Cell> cells;

	public PlotOfCells(Collection<? extends Cell> cells) {
		// The cells are copied, so later changes to the given collection don't reach the plot.
		this.cells = new ArrayList<Cell>(cells);
	}

	public Collection<Cell> getCells() {
		return cells;
	}

}
