/*
 * Stand-in for the jeeb.lib.util.ColumnPanel of the host platform's library (not served by any
 * registry): a panel laying out its components in one column, top to bottom, with an optional
 * titled border.
 */
package jeeb.lib.util;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class ColumnPanel extends JPanel {

	public ColumnPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public ColumnPanel(String title) {
		this();
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/** Pushes the components added so far to the top. */
	public void addGlue() {
		add(Box.createVerticalGlue());
	}

	/** Ends the column with no stretch. */
	public void addStrut0() {
		add(Box.createRigidArea(new Dimension(0, 0)));
	}
}
