/*
 * Stand-in for samsara2.model.Samsa2Cell of the Samsara2 model (not served by any registry): a
 * cell of the plot holding its saplings.
 */
package samsara2.model;

import alvivia.defaulttype.plotofcells.Cell;

import java.awt.Shape;
import java.util.Collection;

public class Samsa2Cell implements Cell {

	private Shape shape;
	private Collection<Samsa2Sapling> saplings;

	public Samsa2Cell(Shape shape, Collection<Samsa2Sapling> saplings) {
		this.shape = shape;
		this.saplings = saplings;
	}

	public Shape getShape() {
		return shape;
	}

	public Collection<Samsa2Sapling> getSamsa2Saplings() {
		return saplings;
	}
}
