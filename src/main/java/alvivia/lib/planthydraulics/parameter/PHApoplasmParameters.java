/*
 * Builds the starting state of an apoplasm cell from organ geometry and traits. Each organ kind
 * has one factory, which computes the water the cell holds and converts it to mmol through
 * PHTools. The factory derives the capacitance from the same water volume in m3. It takes the
 * conductance from the plant-wide budget in ECOS_MODE and from the organ's own conductivity
 * otherwise. The constructor only stores the values, which debugTrace prints on one line.
 */
package alvivia.lib.planthydraulics.parameter;

import alvivia.lib.planthydraulics.PHTools;

/**
 * Parameters of an apoplasm (xylem) cell. Water quantities in mmol, potentials in MPa,
 * conductances in mmol/s/MPa, capacitances in mmol/MPa, PLC in percent.
 */
public class PHApoplasmParameters {

	public double initialWaterQuantity;
	public double initialWaterPotential;
	public double initialConductance;
	public double initialCapacitance;
	public double initialPercentLossOfConductance;
	public double slope; // slope of the vulnerability curve at p50, in % per MPa
	public double p50; // potential at 50 % loss of conductance

	public PHApoplasmParameters(double initialWaterQuantity, double initialWaterPotential, double initialConductance,
			double initialCapacitance, double initialPercentLossOfConductance, double slope, double p50) {
		this.initialWaterQuantity = initialWaterQuantity;
		this.initialWaterPotential = initialWaterPotential;
		this.initialConductance = initialConductance;
		this.initialCapacitance = initialCapacitance;
		this.initialPercentLossOfConductance = initialPercentLossOfConductance;
		this.slope = slope;
		this.p50 = p50;
	}

	public String debugTrace() {
		return "initialWaterQuantity: " + initialWaterQuantity + " initialWaterPotential: " + initialWaterPotential
				+ " initialConductance: " + initialConductance + " initialCapacitance: " + initialCapacitance
				+ " initialPercentLossOfConductance: " + initialPercentLossOfConductance + " slope: " + slope
				+ " p50: " + p50;
	}

	/**
	 * In ECOS_MODE the conductance is the organ's share of the plant resistance, as for the
	 * symplasm: 1 / ((1 / KPlantTotal) 0.5 KFraction).
	 */
	private static double ecosConductance(double KPlantTotal, double KFraction) {
		// Example: KPlantTotal 2 and KFraction 0.25 give a resistance of 0.5 × 0.5 × 0.25 = 0.0625
		// and a conductance of 16, so a smaller fraction gives a larger conductance; a zero
		// KFraction gives an infinite one.
		return 1 / ((1 / KPlantTotal) * 0.5 * KFraction);
	}

	/**
	 * The water is the apoplastic share of the sapwood of numberOfSegments cylinders; out of
	 * ECOS_MODE the conductance is the specific conductivity times the sapwood section over the
	 * length of the segments. Example: d = 0.2 m, L = 1 m, 2 segments, sapwood 0.5, apoplastic
	 * fraction 0.4 give 0.0126 m3 of water.
	 */
	public static PHApoplasmParameters createForTrunkAndBranch(double length_m, double diameter_m,
			int numberOfSegments, double sapwoodFraction, double apoplasticFraction, double initialWaterPotential,
			double apo_specificConductivity, double volumeSpecificCapacitance, double initialPercentLossOfConductance,
			double slope, double p50, String rootMode, double KPlantTotal, double KFractionInAxes) {
		double radius = diameter_m / 2;
		double sapwoodSection = Math.PI * radius * radius * sapwoodFraction;
		// numberOfSegments × length_m is the total length, so the water grows linearly with the
		// segment count.
		double volume_m3 = numberOfSegments * length_m * sapwoodSection * apoplasticFraction;
		// The mode test is an exact, case-sensitive string match, and any other mode uses the
		// conductivity formula. With the 0.0157 m2 section of the method's example over 2 m and a
		// conductivity of 10, k = 0.0785; doubling the segments halves k.
		double k = rootMode.equals("ECOS_MODE") ? ecosConductance(KPlantTotal, KFractionInAxes)
				: apo_specificConductivity * sapwoodSection / (numberOfSegments * length_m);
		// The capacitance is the volume-specific capacitance times the volume in m3, not times the
		// water in mmol.
		return new PHApoplasmParameters(PHTools.m3_to_mmol(volume_m3), initialWaterPotential, k,
				volumeSpecificCapacitance * volume_m3, initialPercentLossOfConductance, slope, p50);
	}

	/**
	 * The water is the apoplastic share of the leaf water (succulence in g/m2); out of ECOS_MODE
	 * the conductance is the leaf specific conductance times the leaf area.
	 */
	public static PHApoplasmParameters createForLeaf(double leafArea, double leafSucculence, double leafMassPerArea,
			double apoplasticFraction, double initialWaterPotential, double leaf_apoSpecificConductance,
			double volumeSpecificCapacitance, double initialPercentLossOfConductance, double slope, double p50,
			String rootMode, double KPlantTotal, double KFractionInLeaves) {
		// Leaf area times succulence is the leaf water in g: 2 m2 at 300 g/m2 with fraction 0.5
		// give 300 g, which counts as 3e-4 m3 in the capacitance below; out of ECOS_MODE, k grows
		// in proportion to the leaf area.
		double water_g = leafArea * leafSucculence * apoplasticFraction;
		double k = rootMode.equals("ECOS_MODE") ? ecosConductance(KPlantTotal, KFractionInLeaves)
				: leaf_apoSpecificConductance * leafArea;
		// 1 m3 of water weighs 1e6 g
		return new PHApoplasmParameters(PHTools.g_to_mmol(water_g), initialWaterPotential, k,
				volumeSpecificCapacitance * water_g / 1e6, initialPercentLossOfConductance, slope, p50);
	}

	/**
	 * The water is the apoplastic share of the sapwood of one root; the conductance is the one of
	 * the root record (roots exist in FULL_MODE only).
	 */
	public static PHApoplasmParameters createForRoot(double oneRootVolume, double initialConductance,
			double sapwoodFraction, double apoplasticFraction, double initialWaterPotential,
			double apo_specificConductivity, double volumeSpecificCapacitance, double initialPercentLossOfConductance,
			double slope, double p50) {
		// Only the apoplastic part of the sapwood holds water: a 1e-5 m3 root with sapwood
		// fraction 0.6 and apoplastic fraction 0.5 holds 3e-6 m3; the conductance is passed
		// through as given.
		double volume_m3 = oneRootVolume * sapwoodFraction * apoplasticFraction;
		return new PHApoplasmParameters(PHTools.m3_to_mmol(volume_m3), initialWaterPotential, initialConductance,
				volumeSpecificCapacitance * volume_m3, initialPercentLossOfConductance, slope, p50);
	}

}
