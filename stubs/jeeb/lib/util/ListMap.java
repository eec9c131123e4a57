/*
 * Stand-in for the jeeb.lib.util.ListMap of the host platform's library (not served by any
 * registry): a list of objects per key, in the order they were added.
 */
package jeeb.lib.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListMap<K, V> {

	private Map<K, List<V>> map = new LinkedHashMap<>();

	public void addObject(K key, V value) {
		map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public Set<K> getKeys() {
		return map.keySet();
	}

	/** The list held for the key (changes to it change the map), empty when none. */
	public List<V> getObjects(K key) {
		return map.getOrDefault(key, new ArrayList<>());
	}
}
