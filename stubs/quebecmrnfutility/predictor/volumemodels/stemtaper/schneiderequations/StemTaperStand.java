/*
 * Stand-in for quebecmrnfutility's StemTaperStand: a marker for the stands that module accepts.
 */
package quebecmrnfutility.predictor.volumemodels.stemtaper.schneiderequations;

public interface StemTaperStand {}
