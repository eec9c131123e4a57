package alvivia.defaulttype;

import java.util.Collection;

/**
 * A scene that holds trees.
 */
public interface TreeCollection {

	/**
	 * Returns a new, modifiable collection of the living trees.
	 */
	public Collection<? extends Tree> getTrees();

}
