/*
 * Stand-in for the jeeb.lib.util.LinePanel of the host platform's library (not served by any
 * registry): a panel laying out its components on one line, left to right.
 */
package jeeb.lib.util;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class LinePanel extends JPanel {

	public LinePanel() {
		this(5, 2);
	}

	/** hGap and vGap: the empty borders around the line, in pixels. */
	public LinePanel(int hGap, int vGap) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(javax.swing.BorderFactory.createEmptyBorder(vGap, hGap, vGap, hGap));
	}

	/** Pushes the components added so far to the left. */
	public void addGlue() {
		add(Box.createHorizontalGlue());
	}

	/** Ends the line with no stretch. */
	public void addStrut0() {
		add(Box.createRigidArea(new Dimension(0, 0)));
	}
}
