package alvivia.util;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Something that a Panel2D draws in user coordinates and that answers the user's selections.
 */
public interface Drawer {

	/** Draws in user coordinates; r is the visible part of the user space. */
	public void draw(Graphics g, Rectangle2D.Double r);

	/** Called when the user selects the rectangle r (user coordinates). */
	public JPanel select(Rectangle2D.Double r, boolean ctrlIsDown);
}
