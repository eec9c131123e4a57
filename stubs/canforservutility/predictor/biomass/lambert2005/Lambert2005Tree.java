/*
 * Stand-in for canforservutility's Lambert et al. (2005) biomass model: the tree and its species
 * (Canadian national biomass equations).
 */
package canforservutility.predictor.biomass.lambert2005;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;

public interface Lambert2005Tree extends DbhCmProvider {

	public static enum Lambert2005Species {
		BalsamFir, BlackSpruce, JackPine, EasternWhiteCedar,
		WhiteBirch, YellowBirch, SugarMaple, RedMaple, AmericanBeech, TremblingAspen, RedOak, Hardwood, Softwood;

		/** True for the conifers (declared first). */
		public boolean isConiferous() {
			return ordinal() <= EasternWhiteCedar.ordinal() || this == Softwood;
		}
	}

	public Lambert2005Species getLambert2005Species();
}
