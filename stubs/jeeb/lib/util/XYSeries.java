/*
 * Stand-in for the jeeb.lib.util.XYSeries of the host platform's library (not served by any
 * registry): a named, coloured list of (x, y) points.
 */
package jeeb.lib.util;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class XYSeries {

	private String name;
	private Color color;
	private List<Point2D.Double> points = new ArrayList<>();

	public XYSeries(String name, Color color) {
		this.name = name;
		this.color = color;
	}

	public void addPoint(double x, double y) {
		points.add(new Point2D.Double(x, y));
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}

	public List<Point2D.Double> getPoints() {
		return points;
	}
}
