package alvivia.lib.planthydraulics.stomatalregulationtype;

/**
 * How the stomata close when the leaf dries (see PHEvaporativeSite.computeRegulationFactor).
 * StomatalRegulationTypeFactory builds them from their keyword.
 */
public abstract class StomatalRegulationType {

}
