package pelratec.model.quality;

/**
 * Placeholder written with the Artemis model (issue 7) so that QcTree and ArtTree compile: the
 * members of the quality module's tree that ArtTree overrides. The quality module's issue
 * completes it.
 */
public interface PelraTecQualityTree {

	public static enum PelraTecQualitySpecies {
		BOJ, BOP, CHX, ERR, ERS, FEN, HEG;

		public static PelraTecQualitySpecies findEligibleSpecies(String name) {
			for (PelraTecQualitySpecies s : values()) {
				if (s.name().equals(name)) {
					return s;
				}
			}
			return null;
		}
	}

	public PelraTecQualitySpecies getPelraTecQualitySpecies();

	public double getDbhCmVariance();

	public double getDbhCmVarianceRecruit();

}
