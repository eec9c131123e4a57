/*
 * Declares what a tree must give for its A-D quality shares to be updated after growth. It gives
 * its eligible species, its dbh before and after growth, the dbh variances for the current tree
 * and for recruits, its log dbh and the basal area of larger trees. It also gives its own map of
 * shares and a setter for one share. The shares use the MRNFQuality type of the first quality
 * predictor, so both work with the same objects.
 */
package pelratec.model.quality;

import java.util.Map;

import pelratec.predictor.firstquality.PelraTecFirstQualityTree.MRNFQuality;

import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider.QcTreeQuality;

/**
 * A tree whose A-D quality proportions the PelraTecQualityModule updates after growth.
 */
public interface PelraTecQualityTree {

	/**
	 * The species the module has parameters for, in pelratec/model/quality/&lt;species&gt;/.
	 */
	public static enum PelraTecQualitySpecies {
		BOJ, BOP, CHX, ERR, ERS, FEN, HEG;

		/**
		 * Compares the name exactly, case included, with each constant's name. Any other text, or
		 * null, returns null, which marks the species as not taken.
		 */
		public static PelraTecQualitySpecies findEligibleSpecies(String name) {
			for (PelraTecQualitySpecies s : values()) {
				if (s.name().equals(name)) {
					return s;
				}
			}
			return null;
		}
	}

	/** The species as the module knows it, or null when the module does not take it. */
	public PelraTecQualitySpecies getPelraTecQualitySpecies();

	public double getDbhCmVariance();

	public double getDbhCmVarianceRecruit();

	/** The qualities by class; the map is the tree's own. */
	public Map<QcTreeQuality, MRNFQuality> getMRNFQualities();

	public void setMRNFQuality(MRNFQuality quality);

	/** The dbh before the last growth. */
	public double getPreviousDbhCm();

	public double getDbhCm();

	public double getLnDbh();

	public double getBasalAreaLargerThanSubjectM2Ha();

}
