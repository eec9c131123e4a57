/*
 * Stand-in for quebecmrnfutility's 2014 height-diameter relationship: the tree and its species.
 */
package quebecmrnfutility.predictor.hdrelationships.generalhdrelation2014;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;
import repicea.simulation.hdrelationships.HDRelationshipTree;

public interface Heightable2014Tree extends HDRelationshipTree, DbhCmProvider {

	public static enum Hd2014Species {
		BOJ, BOP, CHR, EPB, EPN, EPR, ERR, ERS, FRA, FRN, HEG, MEL, ORA, OSV, PEB, PEG, PET, PIB, PIG, PIR, PRU, SAB, THO, TIL;

		public static Hd2014Species findEligibleSpecies(String name) {
			for (Hd2014Species s : values()) {
				if (s.name().equals(name)) {
					return s;
				}
			}
			return null;
		}
	}
}
