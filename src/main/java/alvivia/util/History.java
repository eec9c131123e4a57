/*
 * Keeps states in insertion order, duplicates and nulls included, with the newest last.
 */
package alvivia.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A history of states (for example successive selections), the last added being the current one.
 */
public class History {

	private List<Object> states = new ArrayList<Object>();

	public void add(Object state) {
		states.add(state);
	}
}
