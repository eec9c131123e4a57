/*
 * Computes the stand statistics of Artemis-2014 over a collection of trees, mostly by delegating
 * to a shared repicea AllometryCalculator. Mean height is weighted by stem numbers here, and
 * dominant height is scaled by the stand area in hectares. The periodic annual increment compares
 * the current scene with the scene of the father step by matching tree ids, splitting the change
 * into growth, mortality and recruitment. The result is given per hectare and per year, and only
 * basal area is supported.
 */
package artemis2014.model;

import alvivia.defaulttype.Tree;
import alvivia.kernel.Step;
import alvivia.util.extendeddefaulttype.ExtMethodProvider;
import alvivia.util.extendeddefaulttype.methodprovider.PeriodicAnnualIncrementEstimatesProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import pelratec.model.QcModel;
import pelratec.model.QcTree;

import quebecmrnfutility.treelogger.sybille.SybilleTreeLogger;

import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.simulation.allometrycalculator.AllometryCalculator;
import repicea.simulation.covariateproviders.MethodProviderEnum.VariableForEstimation;

/**
 * The stand statistics of Artemis-2014 for collections of trees of a plot or of the composite
 * stand: N, G and V are totals (not per hectare), heights in m, diameters in cm.
 */
public class ArtMethodProvider extends ExtMethodProvider implements PeriodicAnnualIncrementEstimatesProvider<ArtCompositeStand> {

	/**
	 * One stateless-use calculator shared by every instance.
	 */
	private static final AllometryCalculator CALCULATOR = new AllometryCalculator();

	/** Mean height weighted by the number of stems, 0 without stems. */
	public double getMeanH(Object stand, Collection<? extends AllometryCalculableTree> trees) {
		// Heights 10 m with 2 stems and 20 m with 1 stem give (20 + 20) / 3 = 13.33 m.
		double sum = 0d;
		double n = 0d;
		for (AllometryCalculableTree t : trees) {
			sum += t.getHeightM() * t.getNumber();
			n += t.getNumber();
		}
		return n > 0 ? sum / n : 0d;
	}

	public double getN(ArtCompositeStand stand, Collection<? extends AllometryCalculableTree> trees) {
		return CALCULATOR.getNumberOfTrees(trees);
	}

	public double getG(ArtCompositeStand stand, Collection<? extends AllometryCalculableTree> trees) {
		return CALCULATOR.getBasalAreaM2(trees);
	}

	public double getV(ArtCompositeStand stand, Collection<? extends AllometryCalculableTree> trees) {
		return CALCULATOR.getCommercialVolumeM3(trees);
	}

	/** Mean height of the 100 largest stems per hectare of the composite stand. */
	public double getHdom(ArtCompositeStand stand, Collection<? extends AllometryCalculableTree> trees) {
		// The area times 0.0001 is the area in hectares, the same unit as the 10000 / area scaling
		// in getPAIMeanEstimate.
		return trees.isEmpty() ? 0d : CALCULATOR.getDominantHeightM(trees, stand.getArea() * .0001, false);
	}

	public double getDg(ArtCompositeStand stand, Collection<? extends AllometryCalculableTree> trees) {
		return CALCULATOR.getMeanQuadraticDiameterCm(trees);
	}

	/**
	 * Per hectare and year since the scene of the father step, 0 for the initial scene: growth of
	 * the trees living at both dates, loss of the trees living before and not now and of the stems
	 * lost from those living at both dates, trees living now and not before. The variable is G (m2).
	 */
	@Override
	public double getPAIMeanEstimate(ArtCompositeStand stand, GrowthComponent component, VariableForEstimation variable) {
		Step father = stand.getStep().getFather();
		if (father == null) {
			return 0d;
		}
		// Former trees keyed by id; each current tree removes its match, so what remains after the
		// loop are the trees gone since the father step.
		Map<Integer, QcTree> former = new HashMap<Integer, QcTree>();
		for (Tree t : ((ArtCompositeStand) father.getScene()).getTrees()) {
			former.put(t.getId(), (QcTree) t);
		}
		double sum = 0d;
		for (Tree t : stand.getTrees()) {
			QcTree tree = (QcTree) t;
			QcTree formerTree = former.remove(tree.getId());
			// Growth uses the current number of stems, so stems lost in the period count only as
			// mortality.
			if (component == GrowthComponent.Growth && formerTree != null) {
				sum += (getValue(tree, variable) - getValue(formerTree, variable)) * tree.getNumber();
			} else if (component == GrowthComponent.Recruitment && formerTree == null) {
				sum += getValue(tree, variable) * tree.getNumber();
			} else if (component == GrowthComponent.Mortality && formerTree != null) {
				// With a former G of 0.02 m2 on 10 stems and now 0.025 m2 on 8 stems, growth adds
				// 0.005 * 8 = 0.04 and mortality adds 0.02 * 2 = 0.04.
				sum += getValue(formerTree, variable) * (formerTree.getNumber() - tree.getNumber());
			}
		}
		if (component == GrowthComponent.Mortality) {
			// Trees absent from the current scene lose all of their former stems.
			for (QcTree formerTree : former.values()) {
				sum += getValue(formerTree, variable) * formerTree.getNumber();
			}
		}
		// On a 400 m2 plot over 5 years, 0.04 m2 becomes 0.04 * 10000 / 400 / 5 = 0.2 m2/ha/yr.
		return sum * 10000d / stand.getArea() / (stand.getDate() - father.getScene().getDate());
	}

	private static double getValue(QcTree tree, VariableForEstimation variable) {
		switch (variable) {
		// Only G is handled; any other variable throws once a tree's value is needed.
		case G: return tree.getStemBasalAreaM2();
		default: throw new UnsupportedOperationException("No periodic annual increment of " + variable);
		}
	}

	/** A Sybille tree logger, its parameters still to be set. */
	public SybilleTreeLogger getSybilleTreeLogger(QcModel model) {
		return new SybilleTreeLogger();
	}
}
