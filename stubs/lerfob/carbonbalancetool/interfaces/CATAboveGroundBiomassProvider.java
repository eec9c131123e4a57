/*
 * Stand-in for lerfob's carbon accounting tool (CAT): a tree that gives its above-ground biomass.
 */
package lerfob.carbonbalancetool.interfaces;

public interface CATAboveGroundBiomassProvider {
}
