/*
 * Stand-in for the jeeb.lib.util.ClassifierCriterion of the host platform's library (not served
 * by any registry): the value by which a Classifier sorts an object into its class.
 */
package jeeb.lib.util;

public interface ClassifierCriterion {

	double getValue(Object o);
}
