/*
 * Regulation without parameters, written back as the bare GS_REGUL_TURGOR keyword that decode
 * matches exactly after trimming.
 */
package alvivia.lib.planthydraulics.stomatalregulationtype;

import alvivia.lib.planthydraulics.PHEvaporativeSite;

/**
 * Stomata follow the relative turgor of the leaf symplasm.
 */
public class GSRegulTurgor extends StomatalRegulationType {

	@Override
	public String toString() {
		return PHEvaporativeSite.GS_REGUL_TURGOR;
	}

}
