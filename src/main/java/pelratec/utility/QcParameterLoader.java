/*
 * loadParameterFromFile fills a PelraTecParameters from one CSV table. Each record with a
 * non-empty value field adds that value, trimmed and optionally parsed as a Double, to the list of
 * its composite key. The getters return a key's list as it was loaded, as a column Matrix or as
 * strings, and all return null for a key that has no value. The value type is fixed at load time,
 * so getMatrix only works on tables loaded with Double.class.
 */
package pelratec.utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import repicea.io.javacsv.CSVReader;
import repicea.math.Matrix;

/**
 * The QcParameterLoader class reads the parameter tables of the PelraTec modules. Each record
 * is keyed by its first fields, and one of its fields gives the value stored under that key.
 */
public class QcParameterLoader {

	/**
	 * The values of a parameter table, listed by key in the order of the file.
	 */
	public static class PelraTecParameters {

		/**
		 * Keys keep the order of their first record, and each list keeps file order.
		 */
		private final Map<String, List<Object>> parameters = new LinkedHashMap<String, List<Object>>();

		/**
		 * Appends a value to the list of this key.
		 */
		public void addParameter(String key, Object value) {
			// A key met again gets its value appended, so duplicate rows add duplicate entries.
			parameters.computeIfAbsent(key, k -> new ArrayList<Object>()).add(value);
		}

		/**
		 * Returns the values of this key, or null when the key has none.
		 */
		public List<Object> getParameter(String key) {
			return parameters.get(key);
		}

		/**
		 * Returns the numeric values of this key as a column vector, or null when the key has none.
		 */
		public Matrix getMatrix(String key) {
			List<Object> values = getParameter(key);
			if (values == null) {
				return null;
			}
			Matrix m = new Matrix(values.size(), 1);
			for (int i = 0; i < values.size(); i++) {
				// Each value must be a Number; a String value makes this cast throw
				// ClassCastException.
				m.setValueAt(i, 0, ((Number) values.get(i)).doubleValue());
			}
			return m;
		}

		/**
		 * Returns the values of this key as strings, or null when the key has none.
		 */
		public List<String> getVectorString(String key) {
			List<Object> values = getParameter(key);
			if (values == null) {
				return null;
			}
			List<String> strings = new ArrayList<String>();
			// Uses toString, so a Double loaded from 1 comes back as 1.0.
			values.forEach(v -> strings.add(v.toString()));
			return strings;
		}

		/**
		 * Returns the distinct values of this key as strings, in the order of their first
		 * occurrence, or null when the key has none.
		 */
		public List<String> getUniqueVectorString(String key) {
			List<String> strings = getVectorString(key);
			// The LinkedHashSet drops repeats and keeps first-seen order, so ERS, BOJ, ERS gives
			// ERS, BOJ.
			return strings == null ? null : new ArrayList<String>(new LinkedHashSet<String>(strings));
		}
	}

	/**
	 * Reads a CSV table (header row first, a file path or a resource on the classpath). The key of a
	 * record joins its first nbKeyFields fields with "_"; the field at valueFieldIndex, when not
	 * empty, is added under that key, as a Double if valueClass is Double.class and as a String
	 * otherwise. Records whose value field is empty add nothing, so a key lists only the levels that
	 * are filled in.
	 * @param nbKeyFields the number of leading fields that make the key
	 * @param filename the file or resource path
	 * @param valueFieldIndex the index of the value field
	 * @param valueClass Double.class or String.class
	 * @return a PelraTecParameters instance
	 * @throws IOException if the table cannot be read
	 */
	public static PelraTecParameters loadParameterFromFile(int nbKeyFields, String filename, int valueFieldIndex, Class<?> valueClass) throws IOException {
		PelraTecParameters parameters = new PelraTecParameters();
		CSVReader reader = new CSVReader(filename);
		try {
			Object[] record;
			while ((record = reader.nextRecord()) != null) {
				// Whitespace-only values trim to empty and are skipped like empty ones.
				String value = record[valueFieldIndex].toString().trim();
				if (!value.isEmpty()) {
					String key = record[0].toString().trim();
					// With the two key fields ERS and 3 the key is ERS_3. With nbKeyFields of 1 or
					// less the loop does not run, and the key is the first field alone.
					for (int i = 1; i < nbKeyFields; i++) {
						key += "_" + record[i].toString().trim();
					}
					// A value that is not a number makes Double.valueOf throw
					// NumberFormatException, which ends the load.
					parameters.addParameter(key, valueClass == Double.class ? (Object) Double.valueOf(value) : value);
				}
			}
		} finally {
			// Runs on success and on any exception, so the reader is always closed.
			reader.close();
		}
		return parameters;
	}
}
