/*
 * Holds the covariance parameter estimates and their descriptions per vegetation and module, each
 * pair stored together as one Element. Lookups return null when either key is missing.
 */
package artemis2014.model;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import repicea.math.Matrix;

/**
 * The covariance parameters of the modules, by potential vegetation code and module id: a column
 * vector of estimates with the description of each (e.g. "SP(POW)").
 */
public class ArtModuleParameters {

	/** The estimates of a vegetation and module with their descriptions. */
	public static class Element {
		/**
		 * Row i of estimates pairs with descriptions.get(i), as ArtFileLoader builds them from the
		 * same sorted lines.
		 */
		public final Matrix estimates;
		public final List<String> descriptions;

		public Element(Matrix estimates, List<String> descriptions) {
			this.estimates = estimates;
			this.descriptions = descriptions;
		}
	}

	private final Map<Integer, Map<Integer, Element>> parametersDescMap = new TreeMap<Integer, Map<Integer, Element>>();

	public void put(int vegPot, int module, Element element) {
		// Creates the vegetation's module map on first use; putting the same module again replaces
		// its Element.
		parametersDescMap.computeIfAbsent(vegPot, k -> new TreeMap<Integer, Element>()).put(module, element);
	}

	private Element getElement(int vegPot, int module) {
		Map<Integer, Element> byModule = parametersDescMap.get(vegPot);
		return byModule == null ? null : byModule.get(module);
	}

	/** The estimates of this vegetation and module, or null. */
	public Matrix get(int vegPot, int module) {
		Element e = getElement(vegPot, module);
		return e == null ? null : e.estimates;
	}

	/** The descriptions of this vegetation and module, or null. */
	public List<String> getDesc(int vegPot, int module) {
		Element e = getElement(vegPot, module);
		return e == null ? null : e.descriptions;
	}

	/** Estimates and descriptions by vegetation code: the map itself, not a copy. */
	public Map<Integer, Map<Integer, Element>> getParametersDescMap() {return parametersDescMap;}

}
