/*
 * Stand-in for the jeeb.lib.util.Record of the host platform's library (not served by any
 * registry): one line of a file, its tab-separated values held in the subclass's public fields in
 * their declaration order.
 */
package jeeb.lib.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Record {

	public Record() {
	}

	/** Parses the tab-separated values of the line into the public fields, in declaration order. */
	public Record(String line) throws Exception {
		String[] tokens = line.trim().split("\t");
		List<Field> fields = getValueFields();
		if (tokens.length != fields.size())
			throw new Exception(getClass().getSimpleName() + ": " + fields.size() + " values expected, " + tokens.length
					+ " found in: " + line);
		for (int i = 0; i < tokens.length; i++)
			fields.get(i).set(this, parse(fields.get(i).getType(), tokens[i].trim()));
	}

	/** The public non-static fields, those of the superclasses first. */
	private List<Field> getValueFields() {
		List<Class<?>> classes = new ArrayList<>();
		for (Class<?> c = getClass(); c != Record.class && c != null; c = c.getSuperclass())
			classes.add(0, c);
		List<Field> fields = new ArrayList<>();
		for (Class<?> c : classes)
			for (Field f : c.getDeclaredFields())
				if (Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers()))
					fields.add(f);
		return fields;
	}

	/** Converts a text value to the given field type. */
	public static Object parse(Class<?> type, String value) {
		if (type == String.class)
			return value;
		if (type == int.class || type == Integer.class)
			return Integer.parseInt(value);
		if (type == double.class || type == Double.class)
			return Double.parseDouble(value);
		if (type == boolean.class || type == Boolean.class) {
			if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
				throw new IllegalArgumentException("not a boolean: " + value);
			return Boolean.parseBoolean(value);
		}
		throw new IllegalArgumentException("unsupported field type: " + type.getName());
	}

	/** The values of the public fields, tab-separated. */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		try {
			for (Field f : getValueFields()) {
				if (b.length() > 0)
					b.append('\t');
				b.append(f.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}
}
