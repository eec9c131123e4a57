/*
 * Stand-in for quebecmrnfutility's sapling models: the plot they work on.
 */
package quebecmrnfutility.predictor.saplings;

public interface PowerSaplingBasalAreaAndDensityCompatiblePlot {

	public static enum CoverType {BlackSpruce, Fir, Maple}

	public double getBasalAreaM2Ha();

	public CoverType getCoverType();
}
