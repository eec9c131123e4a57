/*
 * Builds a diameter histogram of a tree list once, at construction, by running a Classifier keyed
 * on each tree's dbh. It then turns the classifier's class centers and counts into a plot series.
 * The classifier is set up inside init, so getXYSeries only works on an object whose constructor
 * returned normally.
 */
package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.Tree;

import java.awt.Color;
import java.util.List;

import jeeb.lib.util.Classifier;
import jeeb.lib.util.ClassifierCriterion;
import jeeb.lib.util.XYSeries;

/**
 * Computes the dbh distribution for a given trees collection.
 */
public class DbhDistribution {

	private List<Tree> trees;
	private int classWidth; // measurement unit: cm
	private boolean centered;
	private double minValue; // measurement unit: dbh in cm
	private Classifier classifier;

	/**
	 * Constructor.
	 */
	public DbhDistribution(List<Tree> trees, int classWidth, boolean centered) throws Exception {

		this.trees = trees;
		this.classWidth = classWidth;
		this.centered = centered;

		// init reads trees, classWidth and centered, so it must run after those fields are set.
		init();

	}

	/**
	 * Initialization.
	 */
	private void init() throws Exception {

		// Define a ClassifierCriterion for dbh
		ClassifierCriterion cc = new ClassifierCriterion() {
			@Override
			public double getValue(Object o) {
				return ((Tree) o).getDbh();
			}
		};

		// Distribution
		minValue = 0;
		if (centered) {
			// Dividing by 2d keeps the fraction: a width of 5 gives a minimum of 2.5, not 2.
			minValue = classWidth / 2d;
		}

		classifier = new Classifier(trees, cc, minValue, classWidth);

		classifier.execute();
		System.out.println("DbhDistribution, distribution; " + classifier);

	}

	/**
	 * Accessor
	 */
	public XYSeries getXYSeries(String seriesName, Color seriesColor) {
		XYSeries series = new XYSeries(seriesName, seriesColor);

		// getN bounds the index into both the centers and the distribution arrays that execute
		// filled in init.
		for (int i = 0; i < classifier.getN(); i++) {
			series.addPoint(classifier.getCenters()[i], classifier.getDistribution()[i]);
		}

		return series;
	}

}
