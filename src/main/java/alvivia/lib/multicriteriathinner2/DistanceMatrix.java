package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.SpatializedTree;
import alvivia.defaulttype.Tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spatial distance matrix for trees.
 */
public class DistanceMatrix {

	private double[][] distMat; // distance matrix, between all trees
	private double xSize, ySize; // plot dimensions in m
	private Map<Tree, Integer> rowIndexMap; // to trace back the matrix to
											// corresponding trees
	private Map<Tree, Integer> colIndexMap; // same

	/**
	 * Empty constructor.
	 */
	public DistanceMatrix() {
	}

	/**
	 * Constructor.
	 */
	public DistanceMatrix(List<Tree> allTrees, double xSize, double ySize) throws Exception {

		this.xSize = xSize;
		this.ySize = ySize;

		int n = allTrees.size();

		distMat = new double[n][n];

		rowIndexMap = new HashMap<Tree, Integer>();
		colIndexMap = new HashMap<Tree, Integer>();

		// Fill distMat with toric distances between all trees
		// Will have a single copy of all trees once grouped in a map (no
		// problem that each tree is paired with itself since MAX_VALUE)
		//
		// distances between trees from a same plot will be used for a
		// single plot (same plot on rows and cols)
		for (int i = 0; i < n; i++) { // // row index i // //
			// put distance to self to max to prevent this case
			distMat[i][i] = Double.MAX_VALUE;

			// loop transparent for computing purpose, we need the trees
			// index for rows
			// will need this index later to build xxTrees Maps
			rowIndexMap.put(allTrees.get(i), i);
		}
		// row and col are the same
		colIndexMap = rowIndexMap;

		// Only the upper triangle is computed and mirrored, so distMat[i][j] equals distMat[j][i];
		// the diagonal keeps MAX_VALUE from the previous loop.
		for (int i = 0; i < n - 1; i++) { // // row index i // //
			// One triangle of the matrix calculation (symetric one)
			for (int j = i + 1; j < n; j++) { // // col index j // //

				// Non-short-circuit & tests both trees; a pair with either side lacking
				// coordinates gets distance 0, so it becomes that tree's minimum.
				if (!(allTrees.get(i) instanceof SpatializedTree & allTrees.get(j) instanceof SpatializedTree)) {

					// trees without coordinates: no distance
					distMat[i][j] = 0;
					distMat[j][i] = 0;
					System.out.println("MulticriteriaThinner2 - cannot cast tree to SpatializedTree.");

				} else {

					// classic case : use spatializedTrees
					SpatializedTree ti = (SpatializedTree) allTrees.get(i);
					SpatializedTree tj = (SpatializedTree) allTrees.get(j);

					distMat[i][j] = this.toreDist(ti.getX(), ti.getY(), tj.getX(), tj.getY());
					distMat[j][i] = distMat[i][j];
				}

			}
		}

	}

	/**
	 * A minimum distance searching method. Accepts a row selection and a col selection.
	 */
	public Map<Tree, Double> getMinDistance(List<Tree> rowTrees, List<Tree> colTrees) {

		Map<Tree, Double> minDistanceMap = new HashMap<Tree, Double>();

		int iSource;
		int jSource;

		double d;

		// Every tree in both lists must be in the index maps, or unboxing a missing index throws.
		// Because the diagonal holds MAX_VALUE, a tree is never its own nearest neighbour. With
		// empty colTrees, row trees get no entry.
		for (Tree iTree : rowTrees) {
			iSource = rowIndexMap.get(iTree);

			for (Tree jTree : colTrees) {
				jSource = colIndexMap.get(jTree);

				// Read the matrix
				d = distMat[iSource][jSource];

				// Compute min distance
				if (minDistanceMap.get(iTree) == null) {
					// Seeding with MAX_VALUE lets the first real distance replace it.
					minDistanceMap.put(iTree, Double.MAX_VALUE);
				}
				double val = minDistanceMap.get(iTree);
				if (d < val) {
					minDistanceMap.put(iTree, d);
				}
			}

		}

		return minDistanceMap;
	}

	/**
	 * A torique distance calculation for trees.
	 */
	private double toreDist(double x1, double y1, double x2, double y2) {

		double dx = Math.abs(x1 - x2);
		// Toric wrap: on a 100 m plot, x 5 and 95 give dx 90, wrapped to 10; abs keeps the result
		// positive if dx exceeds the plot size.
		dx = Math.min(dx, Math.abs(xSize - dx));

		double dy = Math.abs(y1 - y2);
		dy = Math.min(dy, Math.abs(ySize - dy));

		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Accessor compatible.
	 */
	public double[][] getDistMat() {
		// Returns the internal array itself, so writes to it change this matrix.
		return distMat;
	}

}
