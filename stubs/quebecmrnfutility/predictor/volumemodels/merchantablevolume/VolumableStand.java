/*
 * Stand-in for quebecmrnfutility's merchantable volume model: the stand it works on.
 */
package quebecmrnfutility.predictor.volumemodels.merchantablevolume;

public interface VolumableStand {}
