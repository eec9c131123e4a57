package alvivia.util.extendeddefaulttype;

import alvivia.defaulttype.Tree;

import java.util.Collection;

import repicea.simulation.allometrycalculator.LightAllometryCalculableTree;

/**
 * Stand statistics of a collection of trees: basal area in m2 and number of stems, not per hectare.
 */
public class ExtMethodProvider {

	public double getG(ExtPlot stand, Collection<? extends Tree> trees) {return sum(trees, true);}

	public double getN(ExtPlot stand, Collection<? extends Tree> trees) {return sum(trees, false);}

	public double getG(ExtCompositeStand stand, Collection<? extends Tree> trees) {return sum(trees, true);}

	public double getN(ExtCompositeStand stand, Collection<? extends Tree> trees) {return sum(trees, false);}

	private static double sum(Collection<? extends Tree> trees, boolean basalArea) {
		double sum = 0d;
		for (Tree t : trees) {
			LightAllometryCalculableTree tree = (LightAllometryCalculableTree) t;
			sum += (basalArea ? tree.getStemBasalAreaM2() : 1d) * tree.getNumber();
		}
		return sum;
	}

}
