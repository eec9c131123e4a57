/*
 * Stand-in for the jeeb.lib.util.HatchedPaint of the host platform's library (not served by any
 * registry): parallel stripes of two colours, of the given widths in pixels, at the given angle
 * (radians), whatever the zoom.
 */
package jeeb.lib.util;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class HatchedPaint implements Paint {

	private int width1, width2;
	private Color color1, color2;
	private double angle;

	public HatchedPaint(int width1, Color color1, int width2, Color color2, double angle) {
		this.width1 = width1;
		this.color1 = color1;
		this.width2 = width2;
		this.color2 = color2;
		this.angle = angle;
	}

	@Override
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		final ColorModel model = ColorModel.getRGBdefault();
		final double cos = Math.cos(angle), sin = Math.sin(angle);
		final int period = width1 + width2;
		return new PaintContext() {
			public void dispose() {
			}

			public ColorModel getColorModel() {
				return model;
			}

			public Raster getRaster(int x, int y, int w, int h) {
				WritableRaster r = model.createCompatibleWritableRaster(w, h);
				int[] data = new int[w * h];
				for (int j = 0; j < h; j++)
					for (int i = 0; i < w; i++) {
						// distance across the stripes, in pixels
						double d = (x + i) * sin + (y + j) * cos;
						double m = ((d % period) + period) % period;
						data[j * w + i] = (m < width1 ? color1 : color2).getRGB();
					}
				r.setDataElements(0, 0, w, h, data);
				return r;
			}
		};
	}

	@Override
	public int getTransparency() {
		return color1.getAlpha() == 255 && color2.getAlpha() == 255 ? Transparency.OPAQUE
				: Transparency.TRANSLUCENT;
	}
}
