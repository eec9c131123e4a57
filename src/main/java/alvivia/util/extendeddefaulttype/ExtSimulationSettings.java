package alvivia.util.extendeddefaulttype;

import java.util.EnumSet;
import java.util.Set;

import repicea.simulation.MonteCarloSettings.MonteCarloVarSource;

/**
 * The simulation settings: number and length of the steps, stochastic mode and the sources of
 * variability a stochastic run draws.
 */
public class ExtSimulationSettings {

	private int maxNumberOfSteps = 10;
	private int timeStep = 10;
	private boolean stochastic;
	private final Set<MonteCarloVarSource> varSources = EnumSet.allOf(MonteCarloVarSource.class);

	public int getMaxNumberOfSteps() {return maxNumberOfSteps;}

	public void setMaxNumberOfSteps(int maxNumberOfSteps) {this.maxNumberOfSteps = maxNumberOfSteps;}

	/** The length of a step, in years. */
	public int getTimeStep() {return timeStep;}

	public void setTimeStep(int timeStep) {this.timeStep = timeStep;}

	public boolean isStochastic() {return stochastic;}

	public void setStochastic(boolean stochastic) {this.stochastic = stochastic;}

	/** True when the run is stochastic and draws this source of variability. */
	public boolean getMonteCarloSettings(MonteCarloVarSource source) {
		return stochastic && varSources.contains(source);
	}

	public void setMonteCarloSettings(MonteCarloVarSource source, boolean enabled) {
		if (enabled) {
			varSources.add(source);
		} else {
			varSources.remove(source);
		}
	}

}
