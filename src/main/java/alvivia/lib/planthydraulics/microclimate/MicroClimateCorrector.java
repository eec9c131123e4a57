/*
 * Turns one hourly macroclimate record into a copy corrected for a stand's microclimate.
 * Temperature comes from MicroClimateTemperatureCalculator, and VPD is recomputed from the
 * original relative humidity at that new temperature. The input hour's own fields are not
 * assigned.
 */
package alvivia.lib.planthydraulics.microclimate;

import alvivia.lib.planthydraulics.climate.PHClimateHour;

public class MicroClimateCorrector
{

	private MicroClimateTemperatureCalculator calculator;

	public MicroClimateCorrector() {
	}

	public PHClimateHour correct(PHClimateHour climHour,
								 double standLAI,
	   							 double standVCI,
	   							 double standEquilibriumTemperature,
	   							 double standTallestTreeHeight,
								 double treeMicroClimateHeight
								)
	{
		// The calculator is created on first use and kept, so it always runs with its default
		// coefficients.
		if (calculator == null) {
			calculator = new MicroClimateTemperatureCalculator();
		}

		// correct temp using microclimate
		double standMacroClimateTemperature = climHour.temp;
		double corrected_temp = calculator.getMicroClimateTemperature(
						standMacroClimateTemperature,
						standLAI,
						standVCI,
						standEquilibriumTemperature,
						standTallestTreeHeight,
						treeMicroClimateHeight);

		// VPD depends on temperature, so it is recomputed for the corrected value while relative
		// humidity stays as given.
		double corrected_vpd = PHClimateHour.computeVPDfromRHandT(climHour.rh, corrected_temp);

		// build the new PHClimateHour
		PHClimateHour correctedClimHour = new PHClimateHour(climHour);

		// set the corrected values
		correctedClimHour.temp = corrected_temp;
		correctedClimHour.vpd = corrected_vpd;

		return correctedClimHour;
	}
}
