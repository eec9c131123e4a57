package alvivia.lib.multicriteriathinner2;

/**
 * HasSlenderness - interface for trees that have a slenderness ratio.
 */
public interface HasSlenderness {

	/**
	 * Slenderness ratio of the tree, as the implementing model computes it.
	 */
	public double getSlenderness();
}
