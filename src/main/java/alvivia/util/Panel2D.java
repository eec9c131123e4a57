package alvivia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel drawing a Drawer in user coordinates (y upwards), fitted to the panel with the same
 * scale on both axes. The mouse wheel zooms in and out around the pointer (up to the given number
 * of steps), a drag with the right button scrolls, and a drag or a click with the left button
 * selects: the selection rectangle (at least the selection square) goes to Drawer.select. The
 * drawing is cached until reset() or a resize. Text drawn by the Drawer keeps the panel's font size
 * in pixels.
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
	private Rectangle2D.Double visibleUserRect;
	private int maxZoomSteps;
	private int maxScrollSteps;
	private int zoomStep;
	private Settings settings = new Settings();
	private BufferedImage cache;
	private Point dragStart, dragEnd;

	public Panel2D(Drawer drawer, Rectangle2D.Double userBounds, int maxZoomSteps, int maxScrollSteps) {
		this.drawer = drawer;
		this.userBounds = userBounds;
		this.visibleUserRect = (Rectangle2D.Double) userBounds.clone();
		this.maxZoomSteps = maxZoomSteps;
		this.maxScrollSteps = maxScrollSteps;
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(400, 400));
		MouseAdapter m = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				dragStart = e.getPoint();
			}

			public void mouseDragged(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					scroll(dragStart, e.getPoint());
					dragStart = e.getPoint();
				} else {
					dragEnd = e.getPoint();
					repaint();
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (!SwingUtilities.isRightMouseButton(e))
					select(dragStart, e.getPoint(), e.isControlDown());
				dragStart = dragEnd = null;
				repaint();
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				zoom(e.getWheelRotation() < 0 ? 1 : -1, e.getPoint());
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
		addMouseWheelListener(m);
	}

	public Settings getSettings() {
		return settings;
	}

	/** Forgets the cached drawing: the next paint asks the drawer again. */
	public void reset() {
		cache = null;
	}

	private double getScale() {
		return Math.min(getWidth() / visibleUserRect.width, getHeight() / visibleUserRect.height);
	}

	/** The user-to-pixel transform: the visible rectangle centred in the panel, y upwards. */
	private AffineTransform getTransform() {
		double s = getScale();
		AffineTransform t = new AffineTransform();
		t.translate((getWidth() - visibleUserRect.width * s) / 2,
				getHeight() - (getHeight() - visibleUserRect.height * s) / 2);
		t.scale(s, -s);
		t.translate(-visibleUserRect.x, -visibleUserRect.y);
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

	private Point2D toUser(Point p) {
		try {
			return getTransform().inverseTransform(p, null);
		} catch (Exception e) {
			return new Point2D.Double(visibleUserRect.x, visibleUserRect.y);
		}
	}

	private void zoom(int direction, Point center) {
		int step = Math.max(0, Math.min(maxZoomSteps, zoomStep + direction));
		if (step == zoomStep)
			return;
		zoomStep = step;
		Point2D c = toUser(center);
		double f = 1d / (1 + zoomStep);
		double w = userBounds.width * f, h = userBounds.height * f;
		visibleUserRect = new Rectangle2D.Double(c.getX() - w / 2, c.getY() - h / 2, w, h);
		keepInBounds();
	}

	private void scroll(Point from, Point to) {
		if (zoomStep == 0)
			return;
		Point2D a = toUser(from), b = toUser(to);
		// at most maxScrollSteps steps of a tenth of the visible width per drag event
		double max = visibleUserRect.width / 10 * maxScrollSteps;
		visibleUserRect.x -= Math.max(-max, Math.min(max, b.getX() - a.getX()));
		visibleUserRect.y -= Math.max(-max, Math.min(max, b.getY() - a.getY()));
		keepInBounds();
	}

	private void keepInBounds() {
		Rectangle2D.Double v = visibleUserRect;
		v.x = Math.max(userBounds.x, Math.min(userBounds.getMaxX() - v.width, v.x));
		v.y = Math.max(userBounds.y, Math.min(userBounds.getMaxY() - v.height, v.y));
		reset();
		repaint();
	}

	private void select(Point a, Point b, boolean ctrlIsDown) {
		if (a == null)
			return;
		Point2D ua = toUser(a), ub = toUser(b);
		double min = getUserWidth(settings.getSelectionSquareSize());
		double w = Math.max(min, Math.abs(ub.getX() - ua.getX()));
		double h = Math.max(min, Math.abs(ub.getY() - ua.getY()));
		double x = Math.min(ua.getX(), ub.getX()) - (w - Math.abs(ub.getX() - ua.getX())) / 2;
		double y = Math.min(ua.getY(), ub.getY()) - (h - Math.abs(ub.getY() - ua.getY())) / 2;
		drawer.select(new Rectangle2D.Double(x, y, w, h), ctrlIsDown);
		reset();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()) {
			cache = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D c = cache.createGraphics();
			c.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			c.transform(getTransform());
			// labels drawn in user coordinates keep their pixel size and stay upright
			double s = getScale();
			c.setFont(getFont().deriveFont(AffineTransform.getScaleInstance(1 / s, -1 / s)));
			drawer.draw(c, visibleUserRect);
			c.dispose();
		}
		g.drawImage(cache, 0, 0, null);
		if (dragStart != null && dragEnd != null) {
			g.setColor(Color.BLACK);
			g.drawRect(Math.min(dragStart.x, dragEnd.x), Math.min(dragStart.y, dragEnd.y),
					Math.abs(dragEnd.x - dragStart.x), Math.abs(dragEnd.y - dragStart.y));
		}
	}
}
