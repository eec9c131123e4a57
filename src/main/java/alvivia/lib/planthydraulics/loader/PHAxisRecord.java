/*
 * Holds the values of one AXIS line of the input file, describing a trunk or a branch of a plant.
 */
package alvivia.lib.planthydraulics.loader;

/**
 * AXIS line: a trunk (bearerAxisId -1) or a branch borne by a trunk.
 */
public class PHAxisRecord extends PHInputFileRecord {

	public int axisId;
	public int plantId;
	public int bearerAxisId;
	public double length_m;
	public double diameter_m;
	public int numberOfSegments;
	public double apoplasticFraction;
	public double symplasmicFraction;
	public double initialWaterPotential;
	public double forcedInterfaceArea;
	public double sym_conductivity;
	public double sapwoodFraction;
	public double apo_specificConductivity;
	public double initialPercentLossOfConductance;

	public PHAxisRecord(String line) throws Exception {
		// The line is passed through ofType with the AXIS kind before the superclass constructor
		// receives it.
		super(ofType(line, "AXIS"));
	}

}
