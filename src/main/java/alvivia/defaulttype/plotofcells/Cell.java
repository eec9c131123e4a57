/*
 * Exposes a ground cell's outline as a Java 2D shape.
 */
package alvivia.defaulttype.plotofcells;

import java.awt.Shape;

/**
 * A cell of a plot: a part of the ground with its outline in plot coordinates, m.
 */
public interface Cell {

	public Shape getShape();

}
