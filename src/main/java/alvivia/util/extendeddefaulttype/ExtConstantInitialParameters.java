/*
 * Base for the model's constant parameters, loaded by a subclass's init() from the folder given at
 * construction; the species group tags it holds are what ExtCompositeStand groups trees by.
 */
package alvivia.util.extendeddefaulttype;

import alvivia.util.EnumProperty;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The model's constant parameters, read by init() from the files of a folder.
 */
public abstract class ExtConstantInitialParameters {

	private final String pathname;
	/** Species group tags by group id. */
	public final Map<Integer, EnumProperty> groupTagMap = new TreeMap<Integer, EnumProperty>();
	protected EnumProperty groupTagSpecimen;

	/**
	 * @param pathname the folder of the parameter files, ending with a file separator
	 */
	protected ExtConstantInitialParameters(String pathname) {
		this.pathname = pathname;
	}

	public String getPathname() {return pathname;}

	protected abstract void init() throws IOException;

}
