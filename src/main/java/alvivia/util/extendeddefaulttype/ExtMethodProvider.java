/*
 * Computes stand statistics through the plot's allometry calculator. The totals are not scaled by
 * area; divide by the plot's getAreaHa to get per-hectare values.
 */
package alvivia.util.extendeddefaulttype;

import alvivia.defaulttype.Tree;

import java.util.Collection;

import repicea.simulation.allometrycalculator.LightAllometryCalculableTree;

/**
 * Stand statistics of a collection of trees: basal area in m2 and number of stems, not per hectare.
 */
public class ExtMethodProvider {

	@SuppressWarnings("unchecked")
	public double getG(ExtPlot stand, Collection<? extends Tree> trees) {
		// The cast is unchecked, so trees that are not LightAllometryCalculableTree only fail
		// inside the calculator.
		return stand.getAllometryCalculator().getBasalAreaM2((Collection<? extends LightAllometryCalculableTree>) trees);
	}

	@SuppressWarnings("unchecked")
	public double getN(ExtPlot stand, Collection<? extends Tree> trees) {
		return stand.getAllometryCalculator().getNumberOfTrees((Collection<? extends LightAllometryCalculableTree>) trees);
	}

}
