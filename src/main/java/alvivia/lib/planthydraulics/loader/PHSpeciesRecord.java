/*
 * Holds the traits of a SPECIES line: root profile and phenology settings, then the axis, leaf and
 * root traits grouped by prefix, then the endoderm and cuticle settings. Only lines whose first
 * token is SPECIES are accepted.
 */
package alvivia.lib.planthydraulics.loader;

/**
 * SPECIES line: the species traits, for its axes, leaves and roots.
 */
public class PHSpeciesRecord extends PHInputFileRecord {

	/**
	 * The id that PLANT and STOMATA lines refer to as speciesId.
	 */
	public int id;
	public double fineRootRadius;
	public double betaRootProfile;
	public double rootToLeafAreaRatio;
	public double maxHeight;
	public double root_maxDepth;
	public boolean deciduous;
	public double Fcrit;
	public double Tbase;
	public int dayStart;
	public int nbDayLaiMax;
	public double leaf_size;
	public double leaf_angle;
	public double axis_osmoticPotentialAtFullTurgor;
	public double axis_elasticityModulus;
	public double axis_cuticularConductanceAt20deg;
	public double axis_volumeSpecificCapacitance;
	/**
	 * Each organ's slope and p50 pair matches the pair in PHApoplasmParameters: the slope in % per
	 * MPa at p50, which is the potential where half the conductance is lost.
	 */
	public double axis_slope;
	public double axis_p50;
	public double leaf_osmoticPotentialAtFullTurgor;
	public double leaf_elasticityModulus;
	public double leaf_cuticularConductanceAt20deg;
	public double leaf_apoSpecificConductance;
	public double leaf_volumeSpecificCapacitance;
	public double leaf_slope;
	public double leaf_p50;
	public double leaf_gCrown0;
	public double root_osmoticPotentialAtFullTurgor;
	public double root_elasticityModulus;
	public double root_cuticularConductanceAt20deg;
	public double root_volumeSpecificCapacitance;
	public double root_slope;
	public double root_p50;
	public double endodermConductance;
	public double cuticuleTransitionPhaseTemperature;
	public double Q10_1_leafCuticularConductance;
	public double Q10_2_leafCuticularConductance;

	public PHSpeciesRecord(String line) throws Exception {
		super(ofType(line, "SPECIES"));
	}

}
