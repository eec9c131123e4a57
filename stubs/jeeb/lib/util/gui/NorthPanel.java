/*
 * Stand-in for the jeeb.lib.util.gui.NorthPanel of the host platform's library (not served by any
 * registry): holds a component at its top, keeping its preferred height.
 */
package jeeb.lib.util.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class NorthPanel extends JPanel {

	public NorthPanel(Component c) {
		super(new BorderLayout());
		add(c, BorderLayout.NORTH);
	}
}
