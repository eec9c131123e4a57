/*
 * Stand-in for the jeeb.lib.util.Classifier of the host platform's library (not served by any
 * registry): counts objects into classes of a given width starting at a minimum value, by the
 * value a ClassifierCriterion gives them. Values under the minimum fall into the first class.
 */
package jeeb.lib.util;

import java.util.Arrays;
import java.util.List;

public class Classifier {

	private List<?> objects;
	private ClassifierCriterion criterion;
	private double minValue;
	private double classWidth;
	private double[] centers = new double[0];
	private int[] distribution = new int[0];

	public Classifier(List<?> objects, ClassifierCriterion criterion, double minValue, int classWidth) {
		this.objects = objects;
		this.criterion = criterion;
		this.minValue = minValue;
		this.classWidth = classWidth;
	}

	public void execute() {
		int[] index = new int[objects.size()];
		int n = 0;
		for (int i = 0; i < index.length; i++) {
			index[i] = Math.max(0, (int) Math.floor((criterion.getValue(objects.get(i)) - minValue) / classWidth));
			n = Math.max(n, index[i] + 1);
		}
		centers = new double[n];
		distribution = new int[n];
		for (int k = 0; k < n; k++)
			centers[k] = minValue + (k + 0.5) * classWidth;
		for (int i : index)
			distribution[i]++;
	}

	/** Number of classes, up to the last one holding an object. */
	public int getN() {
		return centers.length;
	}

	public double[] getCenters() {
		return centers;
	}

	public int[] getDistribution() {
		return distribution;
	}

	@Override
	public String toString() {
		return "Classifier centers: " + Arrays.toString(centers) + " counts: " + Arrays.toString(distribution);
	}
}
