package pelratec.beechbarkdisease;

/**
 * A tree the beech bark disease submodule works on.
 */
public interface BeechBarkDiseaseTree {

	/** True for American beech (HEG). */
	public boolean isHEGSpecies();

}
