/*
 * Stand-in for the jeeb.lib.util.AdditionMap of the host platform's library (not served by any
 * registry): sums values per key; an absent key is worth 0.
 */
package jeeb.lib.util;

import java.util.HashMap;
import java.util.Map;

public class AdditionMap<K> {

	private Map<K, Double> map = new HashMap<>();

	public void addValue(K key, double value) {
		map.merge(key, value, Double::sum);
	}

	public double getValue(K key) {
		return map.getOrDefault(key, 0d);
	}
}
