/*
 * Stand-in for lerfob's carbon accounting tool (CAT): dead wood biomass per sampling unit id.
 */
package lerfob.carbonbalancetool.interfaces;

public interface CATDeadWoodProvider {
}
