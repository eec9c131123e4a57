package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.Tree;

/**
 * An interface for trees requiring thinning at a specific date.
 */
public interface DecayingTree {

	public double getDbh();

	public double getX();

	public double getY();

	public int getId();

	/**
	 * Gives the Tree object behind this decaying entry.
	 */
	public Tree getTree();

}
