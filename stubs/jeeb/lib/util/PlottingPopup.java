/*
 * Stand-in for the jeeb.lib.util.PlottingPopup of the host platform's library (not served by any
 * registry). The platform adds a popup to tables to plot their columns with its own plotting
 * engine; that engine is not rebuilt here, the table is left as it is.
 */
package jeeb.lib.util;

import jeeb.lib.util.csvfileviewer.CsvTable;

public class PlottingPopup {

	public static void addPlottingFeaturesToTable(CsvTable table, boolean withHeaderCustomisationFeatures) {
	}
}
