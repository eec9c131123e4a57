/*
 * Holds the fields of a LEAF line and ties the leaf to its axis through axisId; only lines whose
 * first token is LEAF are accepted.
 */
package alvivia.lib.planthydraulics.loader;

/**
 * LEAF line: a leaf on an axis; the plant's leaf area is shared by its leaves.
 */
public class PHLeafRecord extends PHInputFileRecord {

	public int leafId;
	public int axisId;
	public double leafSucculence; // gH2O/m2
	public double leafMassPerArea; // g dry matter/m2
	public double apoplasticFraction;
	public double sym_leafSpecificConductance;
	public double initialPercentLossOfConductance;
	public double initialWaterPotential;

	public PHLeafRecord(String line) throws Exception {
		super(ofType(line, "LEAF"));
	}

}
