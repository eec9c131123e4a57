/*
 * Stand-in for canforservutility's spruce budworm defoliation model (Gray 2013): the plot it
 * works on.
 */
package canforservutility.predictor.disturbances.sprucebudworm.defoliation.gray2013;

public interface DefoliationPlot {

	public boolean isGoingToBeDefoliated();
}
