/*
 * Stand-in for the jeeb.lib.util.ColorGradient of the host platform's library (not served by any
 * registry): colours spread linearly over a range of values, through the given colours in order.
 */
package jeeb.lib.util;

import java.awt.Color;

public class ColorGradient {

	private double min, max;
	private Color[] colors;

	public ColorGradient(double min, double max, Color[] colors) {
		this.min = min;
		this.max = max;
		this.colors = colors;
	}

	/** The colour of the value v (values out of the range get the end colours). */
	public Color getColor(double v) {
		if (colors.length == 1 || max <= min)
			return colors[0];
		double f = Math.max(0, Math.min(1, (v - min) / (max - min))) * (colors.length - 1);
		int i = Math.min((int) f, colors.length - 2);
		double t = f - i;
		Color a = colors[i], b = colors[i + 1];
		return new Color((int) Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
				(int) Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())),
				(int) Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
	}
}
