/*
 * Stand-in for quebecmrnfutility's 2009 height-diameter relationship: the tree and its species.
 */
package quebecmrnfutility.predictor.hdrelationships.generalhdrelation2009;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;
import repicea.simulation.hdrelationships.HDRelationshipTree;

public interface Heightable2009Tree extends HDRelationshipTree, DbhCmProvider {

	public static enum Hd2009Species {
		BOJ, BOP, CHR, EPB, EPN, EPR, ERR, ERS, FRA, FRN, HEG, MEL, ORA, OSV, PEB, PEG, PET, PIB, PIG, PIR, PRU, SAB, THO, TIL
	}

	public Hd2009Species getHeightableTreeSpecies();
}
