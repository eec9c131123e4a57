package alvivia.lib.multicriteriathinner2;

/**
 * HasDendroHabitat - interface for trees that have a number of dendro habitat.
 */
public interface HasDendroHabitat {

	/**
	 * returns a number of different dendro habitats
	 */
	public int getNumberOfDendroHabitats();
}
