/*
 * Stand-in for quebecmrnfutility's 2014 height-diameter predictor. Formula of this stand-in:
 * h = 1.3 + 25 * (1 - exp(-0.045 * dbh)) m, dbh in cm, for any tree that gives its DBH; a tree
 * that has a height (over 1.3 m) keeps it, as repicea's predictors return the heights measured.
 */
package quebecmrnfutility.predictor.hdrelationships.generalhdrelation2014;

import repicea.simulation.covariateproviders.treelevel.DbhCmProvider;
import repicea.simulation.hdrelationships.HDRelationshipStand;
import repicea.simulation.hdrelationships.HDRelationshipTree;
import repicea.simulation.hdrelationships.HeightPredictor;

public class HD2014Predictor implements HeightPredictor<HDRelationshipStand, HDRelationshipTree> {

	@Override
	public double predictHeightM(HDRelationshipStand stand, HDRelationshipTree tree) {
		return tree.getHeightM() > 1.3 ? tree.getHeightM() : 1.3 + 25d * (1d - Math.exp(-.045 * ((DbhCmProvider) tree).getDbhCm()));
	}
}
