/*
 * Two-level table of parameter vectors, keyed first by vegetation code and then by module id, both
 * in ascending order through TreeMap.
 */
package pelratec.model;

import java.util.Map;
import java.util.TreeMap;

import repicea.math.Matrix;

/**
 * A parameter table: a column vector of parameters by potential vegetation code and module id.
 */
public class QcModuleParameters {

	private final Map<Integer, Map<Integer, Matrix>> parametersMap = new TreeMap<Integer, Map<Integer, Matrix>>();

	/** Returns the parameters of this vegetation and module, or null. */
	public Matrix get(int vegPot, int module) {
		Map<Integer, Matrix> byModule = parametersMap.get(vegPot);
		// Null when either the vegetation code or the module is absent.
		return byModule == null ? null : byModule.get(module);
	}

	public void put(int vegPot, int module, Matrix parameters) {
		// Creates the inner table on the first use of a vegetation code; a second put for the same
		// pair replaces the vector.
		parametersMap.computeIfAbsent(vegPot, k -> new TreeMap<Integer, Matrix>()).put(module, parameters);
	}

	/** The modules' parameters by vegetation code: the map itself, not a copy. */
	public Map<Integer, Map<Integer, Matrix>> getParametersMap() {return parametersMap;}

}
