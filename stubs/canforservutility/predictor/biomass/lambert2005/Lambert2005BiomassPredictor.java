/*
 * Stand-in for canforservutility's Lambert et al. (2005) biomass predictor. Formula of this
 * stand-in: total above-ground biomass = 0.12 dbh^2.4 kg (dbh in cm), split into wood 60%, bark 10%,
 * branches 20% and foliage 10% for broadleaves, 55/10/20/15% for conifers. The result is a column
 * vector in BiomassCompartment order.
 */
package canforservutility.predictor.biomass.lambert2005;

import repicea.math.Matrix;

public class Lambert2005BiomassPredictor {

	public static enum BiomassCompartment {TOTAL, WOOD, BARK, BRANCHES, FOLIAGE}

	private final boolean stochastic;

	public Lambert2005BiomassPredictor(boolean stochastic) {
		this.stochastic = stochastic;
	}

	public boolean isStochastic() {
		return stochastic;
	}

	/**
	 * The stochastic flag changes nothing here: unlike the library's predictor, this stub gives
	 * fixed values even when stochastic.
	 */
	public Matrix predictBiomassKg(Lambert2005Tree tree) {
		double total = .12 * Math.pow(tree.getDbhCm(), 2.4);
		double[] shares = tree.getLambert2005Species().isConiferous() ? new double[] {1, .55, .1, .2, .15} : new double[] {1, .6, .1, .2, .1};
		Matrix m = new Matrix(shares.length, 1);
		for (int i = 0; i < shares.length; i++) {
			m.setValueAt(i, 0, total * shares[i]);
		}
		return m;
	}
}
