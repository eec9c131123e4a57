/*
 * Immutable pair of an int value and a name. toString returns the name, so text displays show it,
 * and equality stays identity because equals is not overridden.
 */
package alvivia.util;

/**
 * A named integer value of an open family, e.g. a species group. The first value of a family is
 * created with a null specimen; each later value names a member of the family as its specimen.
 */
public class EnumProperty {

	private final int value;
	private final String name;

	public EnumProperty(int value, String name, EnumProperty specimen) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {return value;}

	public String getName() {return name;}

	@Override
	public String toString() {return name;}

}
