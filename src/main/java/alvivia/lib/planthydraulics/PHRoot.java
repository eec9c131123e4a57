/*
 * Root organ whose conductance places the endoderm in series with the conductance that PHOrgan
 * computes.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;

/**
 * Root organ: the radial endoderm conductance is in series with the root xylem, so it lies on the
 * way between the soil and the trunk.
 */
public class PHRoot extends PHOrgan {

	private double endodermConductance;

	public PHRoot(int id, String name, PHApoplasmParameters ap, PHSymplasmParameters sp, double endodermConductance) {
		super(id, name, ap, sp);
		this.endodermConductance = endodermConductance;
		// Called once here so the endoderm is already included before the first step.
		computeConductance(null, null);
	}

	@Override
	public void computeConductance(PHClimateHour climHour, PHPlant plant) {
		super.computeConductance(climHour, plant);
		// Resistances add: conductances of 2 and 2 give 1, and a zero endoderm conductance gives
		// 0.
		conductance = 1 / (1 / conductance + 1 / endodermConductance);
	}

}
