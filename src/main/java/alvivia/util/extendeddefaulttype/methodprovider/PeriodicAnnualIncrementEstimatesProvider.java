/*
 * Lets a method provider give a stand's mean periodic annual increment for one growth component
 * and one variable.
 */
package alvivia.util.extendeddefaulttype.methodprovider;

import alvivia.util.extendeddefaulttype.ExtCompositeStand;

import repicea.simulation.covariateproviders.MethodProviderEnum.VariableForEstimation;

/**
 * A method provider that estimates the periodic annual increments of a composite stand, per
 * hectare, over the period that ends at its date.
 */
public interface PeriodicAnnualIncrementEstimatesProvider<S extends ExtCompositeStand> {

	/**
	 * The parts of a period's change that an estimate can be asked for.
	 */
	public static enum GrowthComponent {Growth, Mortality, Recruitment}

	public double getPAIMeanEstimate(S stand, GrowthComponent component, VariableForEstimation variable);
}
