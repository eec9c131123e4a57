/*
 * Groups the option constants of the size class interveners: how stem distance is computed, which
 * size the classes use, how cut trees are picked and what thinning targets; no behaviour, only
 * values.
 */
package alvivia.extension.intervener.simcpintervener;

/**
 * The enums of the SimCP size class interveners.
 */
public class SizeClassGenericEnums {

	/**
	 * How the average distance between stems is computed.
	 */
	public enum AverageDistanceComputationMethod {
		FromDensity, FromNeighbours
	}

	/**
	 * The size the classes are made on.
	 */
	public enum SizeClassType {
		Girth, Diameter, Height
	}

	/**
	 * How the trees to cut are chosen among the classes.
	 */
	public enum AlgorithmType {
		Proportional, FromBelow, FromAbove
	}

	/**
	 * The stand value an automatic thinning aims at.
	 */
	public enum AutoThinTargetValueType {
		Density, BasalArea, RDI
	}
}
