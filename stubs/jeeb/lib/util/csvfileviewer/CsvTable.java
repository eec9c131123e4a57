/*
 * Stand-in for the jeeb.lib.util.csvfileviewer.CsvTable of the host platform's library (not served
 * by any registry): a table of a CsvTableModel, with a status bar marked with the given colour
 * giving its name and number of rows.
 */
package jeeb.lib.util.csvfileviewer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class CsvTable extends JTable {

	private String name;
	private Color color;

	public CsvTable(String name, CsvTableModel model, Color color) {
		super(model);
		this.name = name;
		this.color = color;
	}

	/** The table in a scroll pane, above its status bar. */
	public JComponent getTableAndStatusBar() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JScrollPane(this), BorderLayout.CENTER);
		JLabel status = new JLabel(name + ": " + getRowCount() + " rows");
		status.setBorder(BorderFactory.createMatteBorder(0, 12, 0, 0, color));
		p.add(status, BorderLayout.SOUTH);
		return p;
	}
}
