/*
 * Stand-in for quebecmrnfutility's SybilleLoggableTree: a tree the Sybille bucking logger can cut,
 * known by its dbh, height and stem-taper species (null when the species has no taper).
 */
package quebecmrnfutility.treelogger.sybille;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;
import repicea.simulation.covariateproviders.treelevel.HeightMProvider;
import repicea.simulation.treelogger.LoggableTree;

public interface SybilleLoggableTree extends LoggableTree, DbhCmProvider, HeightMProvider {

	public Enum<?> getStemTaperTreeSpecies();
}
