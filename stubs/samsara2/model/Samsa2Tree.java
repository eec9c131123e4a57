/*
 * Stand-in for samsara2.model.Samsa2Tree of the Samsara2 model (not served by any registry): a
 * located tree of a species, with its crown colour and its number of dendro-habitats. Trees sort
 * by id.
 */
package samsara2.model;

import alvivia.defaulttype.SpatializedTree;
import alvivia.defaulttype.Tree;
import alvivia.lib.multicriteriathinner2.HasDendroHabitat;

import java.awt.Color;

public class Samsa2Tree implements SpatializedTree, HasDendroHabitat, Comparable<Tree> {

	private int id;
	private String speciesName;
	private Color crownColor;
	private double dbh; // cm
	private double x, y; // m
	private int numberOfDendroHabitats;

	public Samsa2Tree(int id, String speciesName, Color crownColor, double dbh, double x, double y,
			int numberOfDendroHabitats) {
		this.id = id;
		this.speciesName = speciesName;
		this.crownColor = crownColor;
		this.dbh = dbh;
		this.x = x;
		this.y = y;
		this.numberOfDendroHabitats = numberOfDendroHabitats;
	}

	public int getId() {
		return id;
	}

	public double getDbh() {
		return dbh;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public String getSpeciesName() {
		return speciesName;
	}

	public Color getCrownColor() {
		return crownColor;
	}

	public int getNumberOfDendroHabitats() {
		return numberOfDendroHabitats;
	}

	public int compareTo(Tree o) {
		return Integer.compare(id, o.getId());
	}
}
