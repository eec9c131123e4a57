/*
 * Stand-in for quebecmrnfutility's official harvest module: the stand it works on.
 */
package quebecmrnfutility.predictor.thinners.officialharvestmodule;

public interface OfficialHarvestableStand {}
