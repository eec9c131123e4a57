/*
 * Stand-in for quebecmrnfutility's sapling number predictor. Formula of this stand-in: saplings in
 * a 40 m2 quadrat = max(0, 12 - 0.3 G), G the plot basal area in m2/ha, plus 2 under maple cover.
 */
package quebecmrnfutility.predictor.saplings;

public class PowerSaplingNumberPredictor {

	private final boolean stochastic;

	public PowerSaplingNumberPredictor(boolean stochastic) {
		this.stochastic = stochastic;
	}

	public boolean isStochastic() {
		return stochastic;
	}

	public double predictSaplingNumber(PowerSaplingBasalAreaAndDensityCompatiblePlot plot) {
		double n = 12d - .3 * plot.getBasalAreaM2Ha() + (plot.getCoverType() == PowerSaplingBasalAreaAndDensityCompatiblePlot.CoverType.Maple ? 2d : 0d);
		return Math.max(0d, n);
	}
}
