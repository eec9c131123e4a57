/*
 * Turns the Artemis-2014 parameter CSV tables into the maps and vectors the model uses. Every
 * loader goes through readRows, which reads all records as trimmed strings and always closes the
 * reader. The parameter and covariance tables are grouped by vegetation, module and index in
 * sorted TreeMaps and then flattened into column vectors in index order. The species tables build
 * both the species-to-group matches and each vegetation's sorted group list, whose order sets the
 * positions of the group dummies in ArtSpeciesGroup. The min/max and quantile tables map a
 * vegetation name to the numbers that follow it on the line.
 */
package artemis2014.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pelratec.model.QcModuleParameters;

import repicea.io.javacsv.CSVReader;
import repicea.math.Matrix;

/**
 * Loaders of the Artemis-2014 parameter tables: CSV files with a header line, read with repicea's
 * CSVReader (a file when one exists, else a class path resource). Vegetation
 * codes are the Art2014PotentialVegetation codes (1 to 29), except in the min/max and quantile
 * regression tables, which name the vegetation.
 */
public class ArtFileLoader {

	/**
	 * Returns every record nextRecord gives until it returns null, each field converted with
	 * toString and trimmed.
	 */
	private static List<String[]> readRows(String path) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		CSVReader reader = new CSVReader(path);
		try {
			Object[] record;
			while ((record = reader.nextRecord()) != null) {
				String[] fields = new String[record.length];
				for (int i = 0; i < fields.length; i++) {
					fields[i] = record[i].toString().trim();
				}
				rows.add(fields);
			}
		} finally {
			// Closed in finally so that a failed read or parse still releases the file.
			reader.close();
		}
		return rows;
	}

	/**
	 * Reads "id;name" lines: a map from name to id when byName is true, else from id to name.
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> loadFileIntString(String path, boolean byName) throws IOException {
		// A TreeMap, so keys come back sorted; when a key repeats, the later line wins.
		Map<Object, Object> map = new TreeMap<Object, Object>();
		for (String[] f : readRows(path)) {
			// The first column must parse as an int, or NumberFormatException stops the load.
			Integer id = Integer.valueOf(f[0]);
			if (byName) {
				// For the line "3;SAB", byName true gives "SAB" -> 3, false gives 3 -> "SAB".
				map.put(f[1], id);
			} else {
				map.put(id, f[1]);
			}
		}
		// Unchecked: the caller must choose K and V to match byName (String to Integer, or Integer
		// to String).
		return (Map<K, V>) map;
	}

	/**
	 * Reads "vegetation;species;group" lines into the species-to-group matches and the sorted
	 * group ids of each vegetation.
	 */
	public static void loadFileSpeciesToGroupMap(String path, Map<Integer, TreeMap<Integer, ArtSpeciesGroup.MatchElement>> speciesToGroupsMap,
			Map<Integer, List<Integer>> vIndexEssGroup) throws IOException {
		for (String[] f : readRows(path)) {
			int vegPot = Integer.parseInt(f[0]);
			int species = Integer.parseInt(f[1]);
			int group = Integer.parseInt(f[2]);
			// A species repeated under one vegetation keeps the group of its last line.
			speciesToGroupsMap.computeIfAbsent(vegPot, k -> new TreeMap<Integer, ArtSpeciesGroup.MatchElement>()).put(species, new ArtSpeciesGroup.MatchElement(group));
			List<Integer> groups = vIndexEssGroup.computeIfAbsent(vegPot, k -> new ArrayList<Integer>());
			// Keeps each vegetation's group list unique and ascending: groups read as 5, 2, 5 give
			// [2, 5], which later sets the dummy positions.
			if (!groups.contains(group)) {
				groups.add(group);
				groups.sort(null);
			}
		}
	}

	/** Reads "vegetation;module;effect" lines, effects in file order. */
	public static ArtModuleEffects loadFileEffectsList(String path) throws IOException {
		ArtModuleEffects effects = new ArtModuleEffects();
		for (String[] f : readRows(path)) {
			int vegPot = Integer.parseInt(f[0]);
			int module = Integer.parseInt(f[1]);
			// Creates the list on the first line of a vegetation and module, so effects keep their
			// file order.
			if (effects.get(vegPot, module) == null) {
				effects.put(vegPot, module, new ArrayList<Integer>());
			}
			effects.get(vegPot, module).add(Integer.valueOf(f[2]));
		}
		return effects;
	}

	/** Groups "vegetation;module;index;..." lines by vegetation, module and index. */
	private static Map<Integer, Map<Integer, TreeMap<Integer, String[]>>> readModuleRows(String path) throws IOException {
		Map<Integer, Map<Integer, TreeMap<Integer, String[]>>> rows = new TreeMap<Integer, Map<Integer, TreeMap<Integer, String[]>>>();
		for (String[] f : readRows(path)) {
			// Keys are parsed integers, so index 10 sorts after 9, not between 1 and 2; a repeated
			// index keeps the last line.
			rows.computeIfAbsent(Integer.valueOf(f[0]), k -> new TreeMap<Integer, TreeMap<Integer, String[]>>())
					.computeIfAbsent(Integer.valueOf(f[1]), k -> new TreeMap<Integer, String[]>()).put(Integer.valueOf(f[2]), f);
		}
		return rows;
	}

	/** Returns column col of the lines as a column vector. */
	private static Matrix toVector(TreeMap<Integer, String[]> lines, int col) {
		// The vector has one row per line, in index order; indices are not positions, so indices
		// 1, 2 and 4 give a 3-row vector.
		Matrix m = new Matrix(lines.size(), 1);
		int i = 0;
		for (String[] f : lines.values()) {
			m.setValueAt(i++, 0, Double.parseDouble(f[col]));
		}
		return m;
	}

	/**
	 * Reads "vegetation;module;index;estimate" lines (index from 1) into column vectors.
	 */
	public static QcModuleParameters loadFileModuleParameters(String path) throws IOException {
		QcModuleParameters parameters = new QcModuleParameters();
		Map<Integer, Map<Integer, TreeMap<Integer, String[]>>> rows = readModuleRows(path);
		for (int vegPot : rows.keySet()) {
			for (int module : rows.get(vegPot).keySet()) {
				// Column 3 holds the estimate.
				parameters.put(vegPot, module, toVector(rows.get(vegPot).get(module), 3));
			}
		}
		return parameters;
	}

	/**
	 * Reads "vegetation;module;index;description;estimate" lines (index from 1).
	 */
	public static ArtModuleParameters loadCovParmModuleParameters(String path) throws IOException {
		ArtModuleParameters parameters = new ArtModuleParameters();
		Map<Integer, Map<Integer, TreeMap<Integer, String[]>>> rows = readModuleRows(path);
		for (int vegPot : rows.keySet()) {
			for (int module : rows.get(vegPot).keySet()) {
				TreeMap<Integer, String[]> lines = rows.get(vegPot).get(module);
				List<String> desc = new ArrayList<String>();
				for (String[] f : lines.values()) {
					// Descriptions come from column 3 in index order, so description i matches row
					// i of the vector built from column 4.
					desc.add(f[3]);
				}
				parameters.put(vegPot, module, new ArtModuleParameters.Element(toVector(lines, 4), desc));
			}
		}
		return parameters;
	}

	/** The filter tables have the layout of the parameter tables. */
	public static QcModuleParameters loadFilterParameters(String path) throws IOException {
		return loadFileModuleParameters(path);
	}

	/** Reads "vegetation;min;max" lines: the basal area bounds (m2/ha) by vegetation name. */
	public static Map<String, List<Double>> loadMinMaxBasalParameters(String path) throws IOException {
		return loadValuesByName(path);
	}

	/**
	 * Reads "vegetation;interceptInf;slopeInf;interceptSup;slopeSup" lines: the quantile regression
	 * lines of ln(N + 1) in ln(G + 1) by vegetation name.
	 */
	public static Map<String, List<Double>> loadQuantileRegressionParameters(String path) throws IOException {
		return loadValuesByName(path);
	}

	private static Map<String, List<Double>> loadValuesByName(String path) throws IOException {
		Map<String, List<Double>> map = new TreeMap<String, List<Double>>();
		for (String[] f : readRows(path)) {
			List<Double> values = new ArrayList<Double>();
			// Every column after the name, in file order: a min/max line gives [min, max], a
			// quantile line the four coefficients.
			for (int i = 1; i < f.length; i++) {
				values.add(Double.valueOf(f[i]));
			}
			map.put(f[0], values);
		}
		return map;
	}

}
