/*
 * Builds a scenario either from a single period or from a CSV file, turning each record into a
 * period with deserializeFromRecord. The reader is closed even when a record fails to parse.
 */
package pelratec.model;

import java.io.IOException;
import java.util.ArrayList;

import repicea.io.javacsv.CSVReader;

/**
 * A scenario: its periods in order, built by hand or read from a CSV file with a header line and
 * one period a line (columns as written by QcEvolutionParameters.getRecord).
 */
@SuppressWarnings("serial")
public class QcEvolutionParametersList extends ArrayList<QcEvolutionParameters> {

	public QcEvolutionParametersList(QcEvolutionParameters evolParameters) {
		add(evolParameters);
	}

	public QcEvolutionParametersList(String filename) throws IOException {
		CSVReader reader = new CSVReader(filename);
		try {
			Object[] row;
			while ((row = reader.nextRecord()) != null) {
				add(deserializeFromRecord(row));
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Builds a period from columns 0 to 5: year, number of steps, defoliation, spraying and
	 * intervention (1 for true) and the treatment (null when empty).
	 */
	protected QcEvolutionParameters deserializeFromRecord(Object[] rowObjects) {
		// A record needs at least six columns; the treatment is trimmed, so a blank cell means no
		// treatment.
		String treatment = rowObjects[5].toString().trim();
		// Only exactly 1 gives true: 0, 2 or -1 all give false.
		return new QcEvolutionParameters(toInt(rowObjects[0]), toInt(rowObjects[1]), toInt(rowObjects[2]) == 1,
				toInt(rowObjects[3]) == 1, toInt(rowObjects[4]) == 1, treatment.isEmpty() ? null : treatment);
	}

	private static int toInt(Object o) {
		// Parsing as a double accepts values such as 2015.0, and the cast drops the fraction, so
		// 1.9 reads as 1.
		return (int) Double.parseDouble(o.toString().trim());
	}

}
