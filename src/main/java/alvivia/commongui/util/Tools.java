/*
 * Holds static GUI helpers; the one shown keeps the first element met of each runtime class, in
 * the collection's iteration order.
 */
package alvivia.commongui.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Small tools for the platform's GUI.
 */
public class Tools {

	/** One element of each concrete class found in the collection. */
	public static Collection getRepresentatives(Collection c) {
		Collection reps = new ArrayList();
		Set<Class> seen = new HashSet<Class>();
		for (Object o : c)
			if (seen.add(o.getClass()))
				reps.add(o);
		return reps;
	}
}
