/*
 * Stand-in for the jeeb.lib.util.csvfileviewer.TableContentManager of the host platform's library
 * (not served by any registry): turns points into table rows, one row per point.
 */
package jeeb.lib.util.csvfileviewer;

import java.awt.geom.Point2D;
import java.util.List;

import jeeb.lib.util.Vertex3d;
import jeeb.lib.util.XYSeries;

public class TableContentManager {

	/** Rows {x, y, z}. */
	public static Object[][] createTableContent(List<Vertex3d> points) {
		Object[][] rows = new Object[points.size()][];
		for (int i = 0; i < rows.length; i++) {
			Vertex3d v = points.get(i);
			rows[i] = new Object[] { v.x, v.y, v.z };
		}
		return rows;
	}

	/** Rows {x, y}. */
	public static Object[][] createTableContent(XYSeries series) {
		List<Point2D.Double> points = series.getPoints();
		Object[][] rows = new Object[points.size()][];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new Object[] { points.get(i).x, points.get(i).y };
		return rows;
	}
}
