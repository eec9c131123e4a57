/*
 * Stand-in for quebecmrnfutility's merchantable volume model: the tree and its species.
 */
package quebecmrnfutility.predictor.volumemodels.merchantablevolume;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;
import repicea.simulation.covariateproviders.treelevel.HeightMProvider;

public interface VolumableTree extends DbhCmProvider, HeightMProvider {

	public static enum VolSpecies {
		BOG, BOJ, BOP, CET, CHR, EPB, EPN, EPR, ERN, ERR, ERS, FRA, FRN, HEG, MEL, ORA, OSV, PEB, PEG, PET, PIB, PIG, PIR, PRU, SAB, THO, TIL;

		public static VolSpecies findEligibleSpecies(String name) {
			for (VolSpecies s : values()) {
				if (s.name().equals(name)) {
					return s;
				}
			}
			return null;
		}
	}

	public VolSpecies getVolumableTreeSpecies();
}
