/*
 * Adds the base position in plot coordinates to the tree contract that all models share.
 */
package alvivia.defaulttype;

/**
 * A tree located in the scene: plot coordinates of its base, in m.
 */
public interface SpatializedTree extends Tree {

	public double getX();

	public double getY();

}
