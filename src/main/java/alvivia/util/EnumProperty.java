package alvivia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named integer value of an open family, e.g. a species group. The first value of a family is
 * created with a null specimen; each later value names a member of the family as its specimen and
 * joins that family.
 */
public class EnumProperty {

	private final int value;
	private final String name;
	private final List<EnumProperty> family;

	public EnumProperty(int value, String name, EnumProperty specimen) {
		this.value = value;
		this.name = name;
		this.family = specimen == null ? new ArrayList<EnumProperty>() : specimen.family;
		family.add(this);
	}

	public int getValue() {return value;}

	public String getName() {return name;}

	/** The values of this family, in creation order. */
	public List<EnumProperty> getFamily() {return Collections.unmodifiableList(family);}

	@Override
	public String toString() {return name;}

}
