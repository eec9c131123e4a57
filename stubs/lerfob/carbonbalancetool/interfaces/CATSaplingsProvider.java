/*
 * Stand-in for lerfob's carbon accounting tool (CAT): a sampling unit that gives its saplings.
 */
package lerfob.carbonbalancetool.interfaces;

public interface CATSaplingsProvider {
}
