/*
 * Holds the run settings: by default 10 steps of 10 years each, deterministic until
 * setStochastic(true).
 */
package alvivia.util.extendeddefaulttype;

import repicea.simulation.MonteCarloSettings.MonteCarloVarSource;

/**
 * The simulation settings: number and length of the steps and stochastic mode.
 */
public class ExtSimulationSettings {

	private int maxNumberOfSteps = 10;
	private int timeStep = 10;
	private boolean stochastic;

	public int getMaxNumberOfSteps() {return maxNumberOfSteps;}

	/** The length of a step, in years. */
	public int getTimeStep() {return timeStep;}

	public boolean isStochastic() {return stochastic;}

	public void setStochastic(boolean stochastic) {this.stochastic = stochastic;}

	/** True when the run draws this source of variability: every source in a stochastic run. */
	public boolean getMonteCarloSettings(MonteCarloVarSource source) {
		// The source is ignored: either every source of variability is drawn or none is.
		return stochastic;
	}

}
