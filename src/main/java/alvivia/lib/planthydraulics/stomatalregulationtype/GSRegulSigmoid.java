/*
 * Holds the potentials of 12 % and 88 % stomatal closure. toString writes
 * PHEvaporativeSite.GS_REGUL_SIGMOID with both values in parentheses, in the form
 * StomatalRegulationTypeFactory.decode parses and hands back in the same order.
 */
package alvivia.lib.planthydraulics.stomatalregulationtype;

import alvivia.lib.planthydraulics.PHEvaporativeSite;

/**
 * Stomatal closure is a sigmoid of the leaf potential, 12 % closed at pgs12 and 88 % at pgs88
 * (MPa).
 */
public class GSRegulSigmoid extends StomatalRegulationType {

	private double sigmoid_pgs12;
	private double sigmoid_pgs88;

	public GSRegulSigmoid(double sigmoid_pgs12, double sigmoid_pgs88) {
		this.sigmoid_pgs12 = sigmoid_pgs12;
		this.sigmoid_pgs88 = sigmoid_pgs88;
	}

	public double getSigmoid_pgs12() {
		return sigmoid_pgs12;
	}

	public double getSigmoid_pgs88() {
		return sigmoid_pgs88;
	}

	@Override
	public String toString() {
		return PHEvaporativeSite.GS_REGUL_SIGMOID + "(" + sigmoid_pgs12 + "," + sigmoid_pgs88 + ")";
	}

}
