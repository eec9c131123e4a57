/*
 * Maps a Drawer's user coordinates to pixels through one affine transform built from the current
 * size. It paints into an offscreen image that is reused while the size stays the same.
 * getUserWidth and getPixelWidth convert lengths with the same scale.
 */
package alvivia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A panel drawing a Drawer in user coordinates (y upwards), fitted to the panel with the same
 * scale on both axes. The drawing is cached until reset() or a resize. Text drawn by the Drawer
 * keeps the panel's font size in pixels.
 */
public class Panel2D extends JPanel {

	/** Settings of the panel. */
	public static class Settings {
		private int selectionSquareSize = 6;

		/** The side in pixels of the smallest selection, a click. */
		public int getSelectionSquareSize() {
			return selectionSquareSize;
		}
	}

	private Drawer drawer;
	private Rectangle2D.Double userBounds;
	private Settings settings = new Settings();
	/**
	 * Holds the last drawing at the panel's size; null forces a redraw on the next paint.
	 */
	private BufferedImage cache;

	/** The zoom and scroll step counts are not used: the panel shows the whole user bounds. */
	public Panel2D(Drawer drawer, Rectangle2D.Double userBounds, int maxZoomSteps, int maxScrollSteps) {
		this.drawer = drawer;
		this.userBounds = userBounds;
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(400, 400));
	}

	public Settings getSettings() {
		return settings;
	}

	/** Forgets the cached drawing: the next paint asks the drawer again. */
	public void reset() {
		cache = null;
	}

	private double getScale() {
		// The smaller ratio keeps the whole user bounds visible: a 400×200 px panel over 100×100
		// units gives scale 2.
		return Math.min(getWidth() / userBounds.width, getHeight() / userBounds.height);
	}

	/** The user-to-pixel transform: the user bounds centred in the panel, y upwards. */
	private AffineTransform getTransform() {
		double s = getScale();
		AffineTransform t = new AffineTransform();
		t.translate((getWidth() - userBounds.width * s) / 2,
				getHeight() - (getHeight() - userBounds.height * s) / 2);
		t.scale(s, -s);
		// The steps apply to points in reverse order: shift by the bounds' corner, scale with y
		// flipped, then move. With the example above, the bounds span pixels 100 to 300 across,
		// and the lower user edge lands on the bottom row.
		t.translate(-userBounds.x, -userBounds.y);
		return t;
	}

	/** The width in user units of the given number of pixels. */
	public double getUserWidth(int pixels) {
		return pixels / getScale();
	}

	/** The width in pixels of the given user width. */
	public int getPixelWidth(double userWidth) {
		return (int) Math.round(userWidth * getScale());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		// Only a reset or a resize triggers a redraw; reset does not repaint by itself, so new
		// data shows only at the next paint after it.
		if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()) {
			cache = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D c = cache.createGraphics();
			c.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			c.transform(getTransform());
			// labels drawn in user coordinates keep their pixel size and stay upright
			double s = getScale();
			// With scale 2 the font transform is 0.5 and -0.5, which the panel transform
			// multiplies back to 1 and 1.
			c.setFont(getFont().deriveFont(AffineTransform.getScaleInstance(1 / s, -1 / s)));
			drawer.draw(c, userBounds);
			c.dispose();
		}
		g.drawImage(cache, 0, 0, null);
	}
}
