/*
 * Stand-in for quebecmrnfutility's dead wood model: the plot it works on.
 */
package quebecmrnfutility.predictor.deadwood;

public interface ResefDeadWoodCompatiblePlot {

	public static enum ResefForestType {SpruceDominatedStand, FirDominatedStand, SugarMapleDominatedStand}

	public ResefForestType getResefForestType();

	public double getBasalAreaM2Ha();

	public double getAreaHa();
}
