/*
 * Stand-in for quebecmrnfutility's WBirchLogGradesStand: a marker for the stands that module accepts.
 */
package quebecmrnfutility.predictor.volumemodels.wbirchloggrades;

public interface WBirchLogGradesStand {}
