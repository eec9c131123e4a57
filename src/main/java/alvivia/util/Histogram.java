/*
 * Redraws everything on each repaint. It scans all series for the sorted distinct x values and the
 * largest y, and sizes the margins from the font. It then draws the title, legend and axes, and
 * scales each bar against that largest y. The series list is copied at construction, so later
 * changes to the caller's list do not show.
 */
package alvivia.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;

import jeeb.lib.util.XYSeries;

/**
 * A histogram drawing one or several XYSeries as bars: one group of bars per x value (the series
 * side by side, in their colours), x values under the groups, the greatest y on the vertical axis,
 * the series names in a legend.
 */
public class Histogram extends JPanel {

	private String title;
	private String xAxisLabel;
	private List<XYSeries> seriesList;

	public Histogram(String title, String xAxisLabel, XYSeries series) {
		this(title, xAxisLabel, Arrays.asList(series));
	}

	public Histogram(String title, String xAxisLabel, List<XYSeries> seriesList) {
		this.title = title;
		this.xAxisLabel = xAxisLabel;
		this.seriesList = new ArrayList<XYSeries>(seriesList);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(250, 180));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		TreeSet<Double> xs = new TreeSet<Double>();
		// Starting at 0 means all-negative y values leave yMax at 0, so no bar is drawn.
		double yMax = 0;
		for (XYSeries s : seriesList)
			for (Point2D.Double p : s.getPoints()) {
				xs.add(p.x);
				yMax = Math.max(yMax, p.y);
			}
		FontMetrics fm = g.getFontMetrics();
		int lh = fm.getHeight();
		int left = fm.stringWidth("" + (int) yMax) + 8, right = 8;
		// The top margin holds the legend line, plus a title line when the title is not empty.
		int top = lh * (1 + (title.length() > 0 ? 1 : 0)) + 4, bottom = 2 * lh + 6;
		int w = getWidth() - left - right, h = getHeight() - top - bottom;
		g.setColor(Color.BLACK);
		if (title.length() > 0)
			g.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, lh);
		// legend
		int lx = left;
		for (XYSeries s : seriesList) {
			g.setColor(s.getColor());
			g.fillRect(lx, top - lh, 8, 8);
			g.setColor(Color.BLACK);
			g.drawString(s.getName(), lx + 10, top - lh + 8);
			lx += fm.stringWidth(s.getName()) + 20;
		}
		g.drawLine(left, top + h, left + w, top + h);
		g.drawLine(left, top, left, top + h);
		g.drawString("" + (int) yMax, 2, top + fm.getAscent());
		g.drawString("0", left - fm.stringWidth("0") - 4, top + h);
		g.drawString(xAxisLabel, left + (w - fm.stringWidth(xAxisLabel)) / 2, top + h + 2 * lh);
		// Axes and labels are already drawn at this point, so an empty chart still shows its
		// frame.
		if (xs.isEmpty() || yMax <= 0 || w <= 0 || h <= 0)
			return;
		List<Double> xList = new ArrayList<Double>(xs);
		double groupWidth = (double) w / xList.size();
		// Each group fills 80 % of its width, split among the series, with 10 % left on each side:
		// 200 px over 4 x values and 2 series give 50 px groups and 20 px bars.
		double barWidth = groupWidth * 0.8 / seriesList.size();
		for (int i = 0; i < xList.size(); i++) {
			double gx = left + i * groupWidth + groupWidth * 0.1;
			for (int k = 0; k < seriesList.size(); k++) {
				XYSeries s = seriesList.get(k);
				for (Point2D.Double p : s.getPoints())
					if (p.x == xList.get(i) && p.y > 0) {
						int bh = (int) Math.round(p.y / yMax * h);
						g.setColor(s.getColor());
						g.fillRect((int) (gx + k * barWidth), top + h - bh, Math.max(1, (int) barWidth), bh);
					}
			}
			// Labels are rounded to whole numbers, so 2.5 shows as 3.
			String label = "" + Math.round(xList.get(i));
			g.setColor(Color.BLACK);
			g.drawString(label, (int) (left + (i + 0.5) * groupWidth) - fm.stringWidth(label) / 2, top + h + lh);
		}
	}
}
