/*
 * Stand-in for quebecmrnfutility's former official harvest module: the tree and its species.
 */
package quebecmrnfutility.predictor.thinners.formerofficialharvestmodule;

public interface FormerOfficialHarvestableTree {

	public static enum FormerOfficialHarvestableSpecies {BOJ, BOP, EPX, ERR, ERS, F_0, F_1, HEG, PEU, RES, SAB}

	public FormerOfficialHarvestableSpecies getFormerOfficialHarvestableTreeSpecies();
}
