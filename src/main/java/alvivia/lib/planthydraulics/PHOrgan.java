package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

/**
 * An organ is its own apoplasm cell and owns a symplasm built with the same id.
 */
public class PHOrgan extends PHApoplasm {

	private String organName;

	// child
	private PHSymplasm symplasm;

	public PHOrgan(int id, String organName, PHApoplasmParameters ap, PHSymplasmParameters sp) {
		super(id, organName + ".Apoplasm", ap);
		this.organName = organName;

		// create automatically a child symplasm
		this.symplasm = new PHSymplasm(id, organName + ".Symplasm", this, sp);
		// This overridable hook is called during construction, so overrides must not rely on
		// subclass fields, which are not yet set.
		if (isApoplasmLinkedToSymplasm()) {
			PHCell.link(this, this.symplasm);
		}
	}

	// hook for leaf class
	protected boolean isApoplasmLinkedToSymplasm() {
		return true;
	}

	// hook for leaf class
	// for non leaf organs
	public void computeEnergyBalance(double explicitSmallTimeStep, PHSpecies species, PHClimateHour climHour,
			double lightAvailability) {
		// nothing
	}

	// returns the cuticular conductance at 20 degrees unchanged
	protected double computeCuticularConductance(double cuticularConductanceAt20deg, PHClimateHour climHour) {
		// The default ignores climHour.
		return cuticularConductanceAt20deg;
	}
	
	public PHSymplasm getSymplasm() {
		return symplasm;
	}
	
	public String getOrganName() {
		return organName;
	}

}
