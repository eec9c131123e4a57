/*
 * Gives the minimal tree contract that platform tools rely on: an id and a dbh.
 */
package alvivia.defaulttype;

/**
 * A tree of a scene: what every model's tree offers to the tools of the platform.
 */
public interface Tree {

	public int getId();

	/** Diameter at breast height, cm. */
	public double getDbh();

}
