/*
 * Stand-in for quebecmrnfutility's slope class provider (Quebec slope classes A to F and S).
 */
package quebecmrnfutility.simulation.covariateproviders.plotlevel;

public interface QcSlopeClassProvider {

	public static enum QcSlopeClass {A, B, C, D, E, F, S}
}
