package pelratec.beechbarkdisease;

/**
 * A stand the beech bark disease submodule works on.
 */
public interface BeechBarkDiseaseStand {

	/** Basal area (m2/ha) of the species group of this beech tree. */
	public double getHEGBasalAreaM2Ha(BeechBarkDiseaseTree tree);

}
