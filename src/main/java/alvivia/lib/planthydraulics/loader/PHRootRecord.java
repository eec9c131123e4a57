/*
 * Holds the fields of a ROOT line, one root that links a trunk to a soil by their ids; only lines
 * whose first token is ROOT are accepted.
 */
package alvivia.lib.planthydraulics.loader;

/**
 * ROOT line (FULL_MODE): a root between a trunk and a soil.
 */
public class PHRootRecord extends PHInputFileRecord {

	public int rootId;
	public int trunkId;
	public int soilId;
	public double oneRootVolume;
	public double interfaceArea;
	public double apoplasticFraction;
	public double sym_conductivity;
	public double initialConductance;
	public double sapwoodFraction;
	public double apo_specificConductivity;
	public double initialWaterPotential;
	public double initialPercentLossOfConductance;

	public PHRootRecord(String line) throws Exception {
		super(ofType(line, "ROOT"));
	}

}
