/*
 * Holds the potentials where the ramp regulation starts and finishes closing. toString writes
 * PHEvaporativeSite.GS_REGULATION_RAMP with both values in parentheses, start first, in the form
 * StomatalRegulationTypeFactory.decode parses.
 */
package alvivia.lib.planthydraulics.stomatalregulationtype;

import alvivia.lib.planthydraulics.PHEvaporativeSite;

/**
 * Stomata start closing at psiStartClosing and are closed at psiClose (MPa), linearly between.
 */
public class GSRegulRamp extends StomatalRegulationType {

	private double psiStartClosing;
	private double psiClose;

	public GSRegulRamp(double psiStartClosing, double psiClose) {
		this.psiStartClosing = psiStartClosing;
		this.psiClose = psiClose;
	}

	public double getPsiStartClosing() {
		return psiStartClosing;
	}

	public double getPsiClose() {
		return psiClose;
	}

	@Override
	public String toString() {
		return PHEvaporativeSite.GS_REGULATION_RAMP + "(" + psiStartClosing + "," + psiClose + ")";
	}

}
