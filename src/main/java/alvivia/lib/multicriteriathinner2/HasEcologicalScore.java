package alvivia.lib.multicriteriathinner2;

/**
 * HasEcologicalScore - trees that have an ecological score.
 */
public interface HasEcologicalScore {

	/**
	 * Ecological score of the tree, as a whole number.
	 */
	public int getEcologicalScore();
}
