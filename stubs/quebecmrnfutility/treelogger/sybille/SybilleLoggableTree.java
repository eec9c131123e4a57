/*
 * Stand-in for quebecmrnfutility's SybilleLoggableTree: a tree the Sybille bucking logger can cut,
 * known by its dbh, height and stem-taper species (null when the species has no taper).
 */
package quebecmrnfutility.treelogger.sybille;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;
import repicea.simulation.covariateproviders.treelevel.HeightMProvider;
import repicea.simulation.treelogger.LoggableTree;

public interface SybilleLoggableTree extends LoggableTree, DbhCmProvider, HeightMProvider {

	/** The species the stand-in cuts: the softwoods and trembling aspen. */
	public static enum StemTaperTreeSpecies {
		EPB, EPN, EPO, EPR, MEL, PET, PIB, PIG, PIR, PRU, SAB, THO;

		/** The species of this code, or null. */
		public static StemTaperTreeSpecies find(String code) {
			for (StemTaperTreeSpecies s : values()) {
				if (s.name().equals(code)) {
					return s;
				}
			}
			return null;
		}
	}

	public StemTaperTreeSpecies getStemTaperTreeSpecies();
}
