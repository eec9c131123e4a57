/*
 * Stand-in for quebecmrnfutility's former official harvest module: the stand it works on.
 */
package quebecmrnfutility.predictor.thinners.formerofficialharvestmodule;

public interface FormerOfficialHarvestableStand {}
