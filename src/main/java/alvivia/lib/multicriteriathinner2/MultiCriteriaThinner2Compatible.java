package alvivia.lib.multicriteriathinner2;

/**
 * An interface telling if an object is compatible with MultiCriteriaThinner2.
 */
public interface MultiCriteriaThinner2Compatible {

	/**
	 * Lets an object report whether this thinner can work on it.
	 */
	public boolean isMultiCriteriaThinner2Compatible();
}
