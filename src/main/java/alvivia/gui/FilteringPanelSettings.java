/*
 * Holds public, mutable filter bounds, each with a flag that says whether it is active.
 */
package alvivia.gui;

/**
 * The settings of a filtering panel: optional minimum, maximum and detail thresholds.
 */
public class FilteringPanelSettings {

	public boolean isMinimumSet;
	public int minimumValue;
	public boolean isMaximumSet;
	public int maximumValue;
	public boolean isDetailSet;
	public int detailValue;

	/** Sets the range of the values to filter; no filter is active after this. */
	public void init(int min, int max) {
		// The range becomes the starting values of the bounds; detailValue is left as it was.
		minimumValue = min;
		maximumValue = max;
		isMinimumSet = false;
		isMaximumSet = false;
		isDetailSet = false;
	}
}
