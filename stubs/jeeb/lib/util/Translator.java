/*
 * Stand-in for the jeeb.lib.util.Translator of the host platform's library (not served by any
 * registry): bundles added by name are loaded as ResourceBundles; swap returns the label of the
 * first bundle holding the key, or the key itself.
 */
package jeeb.lib.util;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

public class Translator {

	private static final List<ResourceBundle> bundles = new CopyOnWriteArrayList<>();

	/** Adds the bundle of this base name (for example "alvivia/lib/simcp/SimcpLabels"). */
	public static void addBundle(String baseName) {
		ResourceBundle b = ResourceBundle.getBundle(baseName.replace('/', '.'));
		if (!bundles.contains(b))
			bundles.add(b);
	}

	public static String swap(String key) {
		for (ResourceBundle b : bundles) {
			try {
				return b.getString(key);
			} catch (MissingResourceException e) {
				// try the next bundle
			}
		}
		return key;
	}
}
