/*
 * Stand-in for quebecmrnfutility's beta harvest module: the stand it works on.
 */
package quebecmrnfutility.predictor.thinners.betaharvestmodule;

public interface BetaHarvestableStand {}
