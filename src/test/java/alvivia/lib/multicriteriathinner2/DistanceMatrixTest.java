/*
 * Checks that nearest-neighbour distances on a 50 by 50 m plot wrap across its edges and never
 * pair a tree with itself.
 */
package alvivia.lib.multicriteriathinner2;

import static org.junit.Assert.assertEquals;

import alvivia.defaulttype.Tree;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import samsara2.model.Samsa2Tree;

public class DistanceMatrixTest {

	private static Samsa2Tree tree(int id, double x, double y) {
		return new Samsa2Tree(id, "fir", Color.GREEN, 20, x, y, 0);
	}

	@Test
	public void nearestDistancesWrapAroundThePlotAndSkipTheTreeItself() throws Exception {
		// a and b are 47 m apart directly but 3 m across the edge. c is nearest to a: 19 m away in
		// x and 5 m across the edge in y, giving hypot(19, 5).
		Tree a = tree(1, 1, 1), b = tree(2, 48, 1), c = tree(3, 20, 46);
		List<Tree> trees = Arrays.asList(a, b, c);
		Map<Tree, Double> min = new DistanceMatrix(trees, 50, 50).getMinDistance(trees, trees);
		assertEquals(3, min.get(a), 1e-9);
		assertEquals(3, min.get(b), 1e-9);
		assertEquals(Math.hypot(19, 5), min.get(c), 1e-9);
	}
}
