/*
 * Stand-in for quebecmrnfutility's beta harvest module: the tree and its species groups.
 */
package quebecmrnfutility.predictor.thinners.betaharvestmodule;

public interface BetaHarvestableTree {

	public static enum BetaHarvestableSpecies {BOJ, BOP, ERR, ERS, FEN, HEG, PEU, RES, SAB}

	public BetaHarvestableSpecies getBetaHarvestableTreeSpecies();
}
