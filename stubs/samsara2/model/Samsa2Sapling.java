/*
 * Stand-in for samsara2.model.Samsa2Sapling of the Samsara2 model (not served by any registry): a
 * sapling of a species at a location, with its height in m.
 */
package samsara2.model;

public class Samsa2Sapling {

	private int speciesId;
	private double x, y; // m
	private double height; // m

	public Samsa2Sapling(int speciesId, double x, double y, double height) {
		this.speciesId = speciesId;
		this.x = x;
		this.y = y;
		this.height = height;
	}

	public int getSpeciesId() {
		return speciesId;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getHeight() {
		return height;
	}
}
