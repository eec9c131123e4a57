package alvivia.lib.multicriteriathinner2;

/**
 * HasSaplingsAround - gives the density of saplings around a location.
 */
public interface HasSaplingsAround {

	/**
	 * Sapling density around the given point, in plot coordinates.
	 */
	public int getSaplingsAroundDensity(double locationX, double locationY);
}
