/*
 * Writes thinning tables to a tab-separated text file. It writes one header line, then every row
 * of each named table, with the table's key in the type column. Any failure is logged rather than
 * thrown, so callers get no exception.
 */
package alvivia.lib.multicriteriathinner2;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Map;

import jeeb.lib.util.Log;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

public class MultiCriteriaThinner2ExportThinningTable {

	private Map<String, Object[][]> thinningTable;
	private String fileName;

	public MultiCriteriaThinner2ExportThinningTable(final Map<String, Object[][]> thinningTable, final String fileName) {
		this.thinningTable = thinningTable;
		this.fileName = fileName;
	}

	public void execute() {
		// open file, initialize; the writer is closed also when a line fails
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName))) {
			writeHeader(out);

			// Tables are written in the order the map's key set iterates.
			for (String seriesName : thinningTable.keySet()) {
				writeTable(out, seriesName, thinningTable.get(seriesName));
			}

			out.close();
			StatusDispatcher.print(Translator.swap("ExportThinningTable.exportedThinningTablesToFile") + " : " + fileName);

		} catch (Exception e) {
			// This also catches a null table map or an unwritable path.
			Log.println(Log.ERROR, "ExportThinningTable.execute ()", "Could not write in file: " + fileName, e);
		}
	}

	private void writeHeader(BufferedWriter out) throws Exception {

		out.write("treeId" + "\t" + "dbh" + "\t" + "score" + "\t" + "type");
		out.newLine();

	}

	private void writeTable(BufferedWriter out, String seriesName, Object[][] tableContent) throws Exception {

		String SEP = "\t";

		for (int i = 0; i < tableContent.length; i++) {
			Object[] row = tableContent[i];
			StringBuffer line = new StringBuffer();
			line.append(row[0]);
			line.append(SEP);
			line.append(row[1]);
			line.append(SEP);
			// A two-cell row gets -1 as its score. For example, {12, 35.5} in series "cut" becomes
			// "12\t35.5\t-1\tcut\t". Rows need at least two cells, or indexing fails.
			if (row.length > 2) {
				line.append(row[2]);
			} else {
				line.append("-1");
			}
			line.append(SEP);
			line.append(seriesName);
			line.append(SEP);

			out.write("" + line);
			out.newLine();

		}

	}

}
