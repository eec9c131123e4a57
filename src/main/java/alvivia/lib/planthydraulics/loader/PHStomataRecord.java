/*
 * Holds the fields of a STOMATA line for one species; stomatalRegulationType stays raw text, in
 * the forms StomatalRegulationTypeFactory.decode reads.
 */
package alvivia.lib.planthydraulics.loader;

/**
 * STOMATA line: the stomata of a species; stomatalRegulationType as GS_REGUL_TURGOR,
 * GS_REGUL_SIGMOID(p12,p88) or GS_REGULATION_RAMP(start,close).
 */
public class PHStomataRecord extends PHInputFileRecord {

	public int speciesId;
	public double gsNight;
	public double gsMax;
	public double JarvisPAR;
	public double Tgs_optim;
	public double Tgs_sens;
	public String stomatalRegulationType;

	public PHStomataRecord(String line) throws Exception {
		super(ofType(line, "STOMATA"));
	}

}
