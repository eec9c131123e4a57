/*
 * Assigns an initial quality to trees that have none. process filters the tree and takes the four
 * class shares from getProbabilities. It then either writes every positive share to the tree or
 * draws one class that gets a share of 1. The Random field is created once per instance without a
 * seed, so stochastic draws differ between runs and one predictor keeps a single stream across
 * calls.
 */
package pelratec.predictor.firstquality;

import java.util.Random;

import quebecmrnfutility.simulation.covariateproviders.treelevel.QcTreeQualityProvider.QcTreeQuality;

/**
 * Gives a first quality to the trees that have none: A-D proportions from an ordinal logit in DBH.
 * Only trees of an eligible species from 23.1 cm get one; from 23.1 to 33.1 cm the classes are C
 * and D, to 39.1 cm B, C and D, above all four. P(quality at least as good as k) =
 * 1 / (1 + exp(-(THRESHOLDS[k] + SLOPE (dbh - 23.1)))), the better classes out of reach merged
 * into the best one in reach. In stochastic mode a tree gets one class, drawn with these
 * probabilities. THRESHOLDS and SLOPE are placeholders, not fitted values.
 */
public class PelraTecFirstQualityPredictor {

	static final double[] THRESHOLDS = {-3d, -1.5, .5};		// A, B, C
	static final double SLOPE = .05;

	private final boolean stochastic;
	private final Random random = new Random();

	public PelraTecFirstQualityPredictor(boolean stochastic) {
		this.stochastic = stochastic;
	}

	/**
	 * Returns the probabilities of A, B, C and D for a tree of this DBH, all 0 below 23.1 cm.
	 */
	public static double[] getProbabilities(double dbhCm) {
		double[] p = new double[4];
		if (dbhCm < 23.1) {
			return p;
		}
		// best is the first class in reach: 2 (C) below 33.1 cm, 1 (B) below 39.1 cm, else 0 (A).
		// Classes before it stay at 0.
		int best = dbhCm < 33.1 ? 2 : dbhCm < 39.1 ? 1 : 0;
		// Starting at 0 lets the first class in reach take its whole cumulative probability, which
		// folds the merged better classes into it. At 30 cm only C is computed: 1 / (1 + exp(-(0.5
		// + 0.05 * 6.9))) ≈ 0.70, so C gets 0.70 and D gets 0.30.
		double previous = 0d;
		for (int k = best; k < 3; k++) {
			double cumulative = 1d / (1d + Math.exp(-(THRESHOLDS[k] + SLOPE * (dbhCm - 23.1))));
			p[k] = cumulative - previous;
			previous = cumulative;
		}
		// D takes the remainder, so the four shares always sum to 1.
		p[3] = 1d - previous;
		return p;
	}

	/**
	 * Sets the first quality of the tree when it has an eligible species and no quality yet.
	 */
	public void process(Object stand, PelraTecFirstQualityTree tree) {
		// The dbh test is needed on the stochastic path: with all shares at 0 the draw would fall
		// through to D.
		if (tree.getPelraTecFirstQualitySpecies() == null || !tree.getMRNFQualities().isEmpty() || tree.getDbhCm() < 23.1) {
			return;
		}
		double[] p = getProbabilities(tree.getDbhCm());
		if (stochastic) {
			double u = random.nextDouble();
			int k = 0;
			// Walks the cumulative shares: u drops by each class it passes until it falls inside
			// one, and zero shares are always passed since u >= 0. With shares 0, 0, 0.70, 0.30
			// and u = 0.5 the walk stops at C. k never passes 3, so D also absorbs rounding.
			while (k < 3 && u >= p[k]) {
				u -= p[k++];
			}
			// k picks the QcTreeQuality constant by position, matching the A-D order of the
			// shares.
			tree.setMRNFQuality(new PelraTecFirstQualityTree.MRNFQuality(1d, QcTreeQuality.values()[k]));
		} else {
			// Only positive shares are written, so a 30 cm tree gets entries for C and D only.
			for (int k = 0; k < 4; k++) {
				if (p[k] > 0) {
					tree.setMRNFQuality(new PelraTecFirstQualityTree.MRNFQuality(p[k], QcTreeQuality.values()[k]));
				}
			}
		}
	}

}
