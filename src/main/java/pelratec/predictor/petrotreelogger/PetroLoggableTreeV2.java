/*
 * Declares how a tree gives its species to the Petro logger, which accepts only trees whose
 * species here is not null.
 */
package pelratec.predictor.petrotreelogger;

/**
 * A tree the Petro hardwood tree logger (version 2) can buck.
 */
public interface PetroLoggableTreeV2 {

	public static enum PetroLoggerSpeciesV2 {
		BOJ, BOP, CHR, ERR, ERS, HEG;

		/**
		 * Exact, case-sensitive match on the constant names; null or any other name gives false.
		 */
		public static boolean isEligibleSpecies(String name) {
			for (PetroLoggerSpeciesV2 s : values()) {
				if (s.name().equals(name)) {
					return true;
				}
			}
			return false;
		}
	}

	/** The species as the logger knows it, or null when the logger does not take it. */
	public PetroLoggerSpeciesV2 getPetroLoggableTreeSpeciesV2();

}
