/*
 * Base model: it holds the initial parameters and a table of predictors, keyed by enum, that every
 * scene of the model reaches through getPredictor.
 */
package alvivia.util.extendeddefaulttype;

import java.util.HashMap;
import java.util.Map;

/**
 * The model of the extended default types: its settings and the predictors its scenes share.
 */
public abstract class ExtModel {

	private final ExtInitialParameters settings;
	private final Map<Enum<?>, Object> predictors = new HashMap<Enum<?>, Object>();

	protected ExtModel(ExtInitialParameters settings) {
		this.settings = settings;
	}

	public ExtInitialParameters getSettings() {return settings;}

	/** The stand statistics of the model's scenes. */
	public ExtMethodProvider getMethodProvider() {return new ExtMethodProvider();}

	/**
	 * Null when no predictor was set for this id; setPredictor replaces any earlier one.
	 */
	public Object getPredictor(Enum<?> predictorID) {return predictors.get(predictorID);}

	protected void setPredictor(Enum<?> predictorID, Object predictor) {predictors.put(predictorID, predictor);}

}
