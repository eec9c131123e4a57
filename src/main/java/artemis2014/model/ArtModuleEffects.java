/*
 * Stores each module's effect ids by potential vegetation and module in nested TreeMaps, with
 * lookups that return null when nothing is stored.
 */
package artemis2014.model;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The effects (explanatory variables, by id) of each module, by potential vegetation code and
 * module id, in the order of the module's parameters.
 */
public class ArtModuleEffects {

	/**
	 * Outer key vegetation code, inner key module id, both sorted.
	 */
	private final Map<Integer, Map<Integer, List<Integer>>> effectsList = new TreeMap<Integer, Map<Integer, List<Integer>>>();

	/** The effects of this vegetation and module, or null. */
	public List<Integer> get(int vegPot, int module) {
		Map<Integer, List<Integer>> byModule = effectsList.get(vegPot);
		return byModule == null ? null : byModule.get(module);
	}

	public void put(int vegPot, int module, List<Integer> effects) {
		// Adds to the vegetation's module map or creates it; the same module again replaces the
		// list.
		effectsList.computeIfAbsent(vegPot, k -> new TreeMap<Integer, List<Integer>>()).put(module, effects);
	}

	/** The effects by vegetation code: the map itself, not a copy. */
	public Map<Integer, Map<Integer, List<Integer>>> getEffectsList() {return effectsList;}

}
