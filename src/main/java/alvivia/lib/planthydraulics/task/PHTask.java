/*
 * Contract for per-cell work during a plant walk; implementations test parentCell for null before
 * treating it as the other end of a link.
 */
package alvivia.lib.planthydraulics.task;

import alvivia.lib.planthydraulics.PHCell;

/**
 * A job run on each cell of a plant by PHCell.runTask, with the cell it was reached from (null
 * for the first one).
 */
public interface PHTask {

	public void execute(PHCell parentCell, PHCell cell) throws Exception;

}
