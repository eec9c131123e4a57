/*
 * Stand-in for quebecmrnfutility's harvest priority provider (MSCR priority: M, S, C, R).
 */
package quebecmrnfutility.simulation.covariateproviders.treelevel;

public interface QcHarvestPriorityProvider {

	public static enum QcHarvestPriority {M, S, C, R}

	public QcHarvestPriority getHarvestPriority();
}
