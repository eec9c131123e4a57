/*
 * Stand-in for canforservutility's spruce budworm outbreak occurrence model (Boulanger and
 * Arsenault 2004): a marker for the plot samples it works on.
 */
package canforservutility.predictor.disturbances.sprucebudworm.occurrence.boulangerarsenault2004;

public interface SpruceBudwormOutbreakOccurrencePlot {}
