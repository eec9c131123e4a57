/*
 * Stand-in for the jeeb.lib.util.JWidthLabel of the host platform's library (not served by any
 * registry): a label at least the given number of pixels wide, so labels on several lines align.
 */
package jeeb.lib.util;

import java.awt.Dimension;

import javax.swing.JLabel;

public class JWidthLabel extends JLabel {

	private final int minWidth;

	public JWidthLabel(int width) {
		this("", width);
	}

	public JWidthLabel(String text, int width) {
		super(text);
		this.minWidth = width;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(Math.max(d.width, minWidth), d.height);
	}
}
