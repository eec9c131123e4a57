package alvivia.lib.multicriteriathinner2;

/**
 * HasCrownRatio - interface for trees that have a crown ratio.
 */
public interface HasCrownRatio {

	/**
	 * Crown ratio of the tree, as the implementing model computes it.
	 */
	public double getCrownRatio();
}
