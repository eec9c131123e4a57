/*
 * Stand-in for quebecmrnfutility's sapling basal area predictor. Formula of this stand-in: sapling
 * basal area = max(0, 3 - 0.08 G) m2/ha, G the plot basal area in m2/ha.
 */
package quebecmrnfutility.predictor.saplings;

public class PowerSaplingBasalAreaPredictor {

	private final boolean stochastic;

	public PowerSaplingBasalAreaPredictor(boolean stochastic) {
		this.stochastic = stochastic;
	}

	public boolean isStochastic() {
		return stochastic;
	}

	public double predictSaplingBasalAreaM2Ha(PowerSaplingBasalAreaAndDensityCompatiblePlot plot) {
		return Math.max(0d, 3d - .08 * plot.getBasalAreaM2Ha());
	}
}
