/*
 * Declares what the first quality predictor needs from a tree. It needs the dbh, through
 * DbhCmProvider, and the species as the predictor knows it. It also needs the map of quality
 * shares, which the predictor reads to skip trees already graded and fills through setMRNFQuality.
 * MRNFQuality is the share of one class: its class is fixed, while its proportion can be changed
 * in place.
 */
package pelratec.predictor.firstquality;

import java.util.Map;

import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider.QcTreeQuality;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;

/**
 * A tree the first quality predictor gives A-D quality proportions to (the MRNF qualities).
 */
public interface PelraTecFirstQualityTree extends DbhCmProvider {

	public static enum PelraTecFirstQualitySpecies {
		BOJ, BOP, CHX, ERR, ERS, FEN, HEG;

		/**
		 * Exact, case-sensitive match on the constant names. An unknown name or null returns null,
		 * and the predictor then leaves the tree alone.
		 */
		public static PelraTecFirstQualitySpecies findEligibleSpecies(String name) {
			for (PelraTecFirstQualitySpecies s : values()) {
				if (s.name().equals(name)) {
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * The share of a tree's stems in one quality class.
	 */
	public static class MRNFQuality {

		private double proportion;
		private final QcTreeQuality treeQuality;

		public MRNFQuality(double proportion, QcTreeQuality treeQuality) {
			this.proportion = proportion;
			this.treeQuality = treeQuality;
		}

		public double getProportion() {return proportion;}

		public void setProportion(double proportion) {this.proportion = proportion;}

		public QcTreeQuality getTreeQuality() {return treeQuality;}

		/**
		 * Prints the class, a colon and the proportion.
		 */
		@Override
		public String toString() {return treeQuality + ":" + proportion;}
	}

	/** The species as the predictor knows it, or null when the predictor does not take it. */
	public PelraTecFirstQualitySpecies getPelraTecFirstQualitySpecies();

	/** The qualities by class; the map is the tree's own. */
	public Map<QcTreeQuality, MRNFQuality> getMRNFQualities();

	public void setMRNFQuality(MRNFQuality quality);

}
