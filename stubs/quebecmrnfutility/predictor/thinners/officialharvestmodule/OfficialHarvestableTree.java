/*
 * Stand-in for quebecmrnfutility's official harvest module: the tree and its species groups.
 */
package quebecmrnfutility.predictor.thinners.officialharvestmodule;

public interface OfficialHarvestableTree {

	public static enum OfficialHarvestableSpecies {
		BOJ, BOP, CHX, EPX, ERR, ERS, FEU, FRX, HEG, PEU, PIN, RES, SAB, THO;

		/** Returns the constant of that name, or null; every treatment here takes the same species. */
		public static OfficialHarvestableSpecies findEligibleSpecies(String name, OfficialHarvestModel.TreatmentType treatment) {
			for (OfficialHarvestableSpecies s : values()) {
				if (s.name().equals(name)) {
					return s;
				}
			}
			return null;
		}
	}

	public OfficialHarvestableSpecies getOfficialHarvestableTreeSpecies(OfficialHarvestModel.TreatmentType treatment);
}
