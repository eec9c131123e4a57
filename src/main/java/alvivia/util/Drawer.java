package alvivia.util;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Something that a Panel2D draws in user coordinates.
 */
public interface Drawer {

	/** Draws in user coordinates; r is the visible part of the user space. */
	public void draw(Graphics g, Rectangle2D.Double r);
}
