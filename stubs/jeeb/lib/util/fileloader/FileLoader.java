/*
 * Stand-in for the jeeb.lib.util.fileloader.FileLoader of the host platform's library (not served
 * by any registry). load() reads a file line by line: blank lines and comment lines ("#" or an
 * additional comment mark) are skipped, each other line goes through correctLine(); a
 * "name = value" line sets the subclass's public field of that name, any other line is read by
 * the first additional record class that accepts it and added to the public List field of that
 * class (made empty first when null). checks() runs at the end.
 */
package jeeb.lib.util.fileloader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeeb.lib.util.Record;
import jeeb.lib.util.RecordSet;

public abstract class FileLoader extends RecordSet {

	private static final Pattern KEYWORD = Pattern.compile("^(\\w+)\\s*=\\s*(.*)$");

	private final List<Class<? extends Record>> additionalClasses = new ArrayList<>();
	private final List<String> commentMarks = new ArrayList<>(List.of("#"));

	public FileLoader() {
	}

	/**
	 * Thrown by a record class for a line of another kind: the error of a record class that took
	 * the line is the one reported.
	 */
	public static class OtherRecordException extends Exception {
		public OtherRecordException(String message) {
			super(message);
		}
	}

	/** Record lines of the file may be of this class. */
	public void addAdditionalClass(Class<? extends Record> recordClass) {
		additionalClasses.add(recordClass);
	}

	/** Lines starting with this mark are skipped. */
	public void addAdditionalCommentMark(String mark) {
		commentMarks.add(mark);
	}

	/** Hook to rewrite each line before it is read. */
	protected String correctLine(String line) {
		return line;
	}

	/** Called after the file is read; throws when the content is not coherent. */
	protected abstract void checks() throws Exception;

	protected void checkAssertion(boolean condition, String message) throws Exception {
		if (!condition)
			throw new Exception(message);
	}

	public void load(String fileName) throws Exception {
		for (Class<? extends Record> c : additionalClasses)
			listFor(c);
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			int lineNumber = 0;
			while ((line = in.readLine()) != null) {
				lineNumber++;
				if (isCommentOrBlank(line))
					continue;
				line = correctLine(line);
				if (line.trim().isEmpty())
					continue;
				try {
					readLine(line);
				} catch (Exception e) {
					throw new Exception(fileName + ", line " + lineNumber + ": " + e.getMessage(), e);
				}
			}
		}
		checks();
	}

	private boolean isCommentOrBlank(String line) {
		String t = line.trim();
		if (t.isEmpty())
			return true;
		for (String mark : commentMarks)
			if (t.startsWith(mark))
				return true;
		return false;
	}

	private void readLine(String line) throws Exception {
		Matcher m = KEYWORD.matcher(line.trim());
		if (m.matches()) {
			Field f = findField(m.group(1));
			if (f != null && !List.class.isAssignableFrom(f.getType())) {
				f.set(this, parseValue(f.getType(), m.group(2).trim()));
				return;
			}
		}
		Exception lastError = null;
		for (Class<? extends Record> c : additionalClasses) {
			try {
				Constructor<? extends Record> ctor = c.getConstructor(String.class);
				Record r = ctor.newInstance(line);
				listFor(c).add(r);
				return;
			} catch (java.lang.reflect.InvocationTargetException e) {
				if (lastError == null || !(e.getCause() instanceof OtherRecordException))
					lastError = (Exception) e.getCause();
			}
		}
		throw new Exception("could not read line: " + line + (lastError == null ? "" : " (" + lastError.getMessage() + ")"));
	}

	private Field findField(String name) {
		try {
			Field f = getClass().getField(name);
			return Modifier.isStatic(f.getModifiers()) ? null : f;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Object parseValue(Class<?> type, String value) throws Exception {
		try {
			return Record.parse(type, value);
		} catch (IllegalArgumentException e) {
			throw new Exception("bad value '" + value + "' for type " + type.getSimpleName());
		}
	}

	@SuppressWarnings("unchecked")
	private List<Record> listFor(Class<? extends Record> c) throws Exception {
		for (Field f : getClass().getFields()) {
			if (!List.class.isAssignableFrom(f.getType()))
				continue;
			Type t = f.getGenericType();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] == c) {
				List<Record> list = (List<Record>) f.get(this);
				if (list == null) {
					list = new ArrayList<>();
					f.set(this, list);
				}
				return list;
			}
		}
		throw new Exception("no public List<" + c.getSimpleName() + "> field in " + getClass().getSimpleName());
	}
}
