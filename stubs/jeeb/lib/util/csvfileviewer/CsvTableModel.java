/*
 * Stand-in for the jeeb.lib.util.csvfileviewer.CsvTableModel of the host platform's library (not
 * served by any registry): a read-only table model of named columns over rows of values.
 */
package jeeb.lib.util.csvfileviewer;

import javax.swing.table.AbstractTableModel;

public class CsvTableModel extends AbstractTableModel {

	private String[] columnNames;
	private Object[][] content;

	public CsvTableModel(String name, String[] columnNames, Object[][] content) {
		this.columnNames = columnNames;
		this.content = content;
	}

	public int getRowCount() {
		return content.length;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int c) {
		return columnNames[c];
	}

	public Object getValueAt(int r, int c) {
		return content[r][c];
	}
}
