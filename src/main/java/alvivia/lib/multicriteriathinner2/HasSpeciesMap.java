package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.Species;

import java.util.Map;

/**
 * HasSpeciesMap - interface for objects that have a map of Species indexed by species number.
 */
public interface HasSpeciesMap {

	/**
	 * Keys are species numbers, values the matching Species.
	 */
	public Map<Integer, ? extends Species> getSpeciesMap();
}
