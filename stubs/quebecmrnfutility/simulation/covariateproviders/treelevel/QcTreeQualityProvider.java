/*
 * Stand-in for quebecmrnfutility's tree quality provider (Quebec hardwood grades A to D).
 */
package quebecmrnfutility.simulation.covariateproviders.treelevel;

public interface QcTreeQualityProvider {

	public static enum QcTreeQuality {A, B, C, D}

	public QcTreeQuality getTreeQuality();
}
