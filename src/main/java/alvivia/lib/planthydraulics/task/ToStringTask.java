package alvivia.lib.planthydraulics.task;

import alvivia.lib.planthydraulics.PHCell;
import alvivia.lib.planthydraulics.PHTools;

/**
 * Task for debugging purpose, emulates a toString() on the PH entities
 */
public class ToStringTask implements PHTask {

	@Override
	public void execute(PHCell parentCell, PHCell cell) {
		// Prints only when PHTools.traceOn is set, otherwise does nothing.
		if (PHTools.traceOn) System.out.println(cell.toString());
	}

}
