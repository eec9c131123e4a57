/*
 * Stand-in for quebecmrnfutility's dead wood biomass predictor. Formula of this stand-in: dead wood
 * biomass = k G A Mg, G the plot basal area in m2/ha, A its area in ha, k = 0.5 for spruce, 0.6
 * for fir and 0.8 for sugar maple stands.
 */
package quebecmrnfutility.predictor.deadwood;

public class ResefDeadWoodPredictor {

	public double predictDeadWoodBiomassMg(ResefDeadWoodCompatiblePlot plot, boolean stochastic) {
		double k = new double[] {.5, .6, .8}[plot.getResefForestType().ordinal()];
		return k * plot.getBasalAreaM2Ha() * plot.getAreaHa();
	}
}
