/*
 * Keeps its trees in a LinkedHashMap keyed by id, so ids are unique and iteration follows
 * insertion order; the plot geometry and optional cells are fixed at construction.
 */
package alvivia.defaulttype;

import alvivia.defaulttype.plotofcells.PlotOfCells;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jeeb.lib.util.Vertex3d;

/**
 * A scene holding a list of trees on a rectangular plot (origin and sizes in m), possibly divided
 * into cells.
 */
public class TreeList {

	private Vertex3d origin;
	private double xSize;
	private double ySize;
	private PlotOfCells plot; // null if the scene has no plot of cells
	private Map<Integer, Tree> trees = new LinkedHashMap<Integer, Tree>(); // key: tree id

	public TreeList(Vertex3d origin, double xSize, double ySize, PlotOfCells plot) {
		this.origin = origin;
		this.xSize = xSize;
		this.ySize = ySize;
		this.plot = plot;
	}

	public void addTree(Tree t) {
		// A tree whose id is already present replaces the earlier one, which keeps its original
		// place in the order.
		trees.put(t.getId(), t);
	}

	public void removeTree(Tree t) {
		// Removes whatever tree holds that id, even if it is a different object.
		trees.remove(t.getId());
	}

	/** The trees in the order they were added (a live view). */
	public Collection<Tree> getTrees() {
		return trees.values();
	}

	public Collection<Integer> getTreeIds() {
		// Live key view: removing an id here also removes its tree from the list.
		return trees.keySet();
	}

	public Vertex3d getOrigin() {
		return origin;
	}

	public double getXSize() {
		return xSize;
	}

	public double getYSize() {
		return ySize;
	}

	public boolean hasPlot() {
		return plot != null;
	}

	public PlotOfCells getPlot() {
		return plot;
	}

}
