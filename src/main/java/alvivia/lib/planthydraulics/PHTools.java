/*
 * Static helpers: a trace switch read once when the class loads, conversions between water units,
 * and the van Genuchten retention curve solved for water content.
 */
package alvivia.lib.planthydraulics;

/**
 * Trace flag and unit conversions shared by the plant hydraulics classes.
 */
public class PHTools {

	/**
	 * Turns the terminal traces on; set by the system property "planthydraulics.trace" (e.g.
	 * -Dplanthydraulics.trace=true).
	 */
	public static boolean traceOn = Boolean.getBoolean("planthydraulics.trace");

	/** 1 m3 of water is 1e6 g, i.e. 1e9/18 mmol. */
	public static double m3_to_mmol(double m3) {
		return m3 * 1e9 / 18;
	}

	/** 1 mmol of water is 18 mg, i.e. 18e-6 l. */
	public static double mmol_to_l(double mmol) {
		return mmol * 18 / 1e6;
	}

	public static double g_to_mmol(double g) {
		// 18 g of water is 1000 mmol.
		return g * 1000 / 18;
	}

	/**
	 * Volumetric water content at the given water potential (positive, in MPa, e.g. 0.033 for
	 * field capacity), with the van Genuchten curve of PHSoilConductanceEquations.computeWaterPotential
	 * read the other way: relative water content = (1 + (alpha h)^n)^-m, h = psi * 10000, m = 1 - 1/n.
	 */
	public static double calculate_thetaAtGivenWaterPotential(double psi, double n, double alpha, double thetaS,
			double thetaR) {
		double m = 1 - 1 / n;
		// At psi 0 the power term is 1 and theta equals thetaS; it tends to thetaR as psi grows.
		// With n 2, m is 0.5.
		double rew = Math.pow(1 + Math.pow(alpha * psi * 10000, n), -m);
		return thetaR + (thetaS - thetaR) * rew;
	}

}
