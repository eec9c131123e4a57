/*
 * Estimates the temperature at a tree height within a forest stand from the macroclimate
 * temperature. An exponential stand coefficient blends macro and equilibrium temperature into a
 * soil-level value, and height then interpolates linearly from that value back toward the macro
 * value.
 */
package alvivia.lib.planthydraulics.microclimate;

import java.io.Serializable;

public class MicroClimateTemperatureCalculator implements Serializable {

	private double standLAICoef;
	private double standVCICoef;
	private double standTallestTreeHeightCoef;
	private double intercept;

	public MicroClimateTemperatureCalculator()
	{
		this.standLAICoef = -0.04;
		this.standVCICoef = -0.2;
		this.standTallestTreeHeightCoef = -0.07;
		this.intercept = 0.39;
	}

	public void setOptionalCoefficients(double standLAICoef, double standVCICoef, double standTallestTreeHeightCoef, double intercept) {
		this.standLAICoef = standLAICoef;
		this.standVCICoef = standVCICoef;
		this.standTallestTreeHeightCoef = standTallestTreeHeightCoef;
		this.intercept = intercept;
	}

	/*
	 * Computes the microclimate temp using the macroclimate temp.
	 */
	public double getMicroClimateTemperature(
			double standMacroClimateTemperature,
			double standLAI,
	   		double standVCI,
	   		double standEquilibriumTemperature,
	   		double standTallestTreeHeight,
			double treeMicroClimateHeight
			)
	{
		// A stand with no height keeps the macro temperature, which also keeps log10 and the
		// division by height below away from zero or negative heights.
		if(standTallestTreeHeight <= 0) {
			return standMacroClimateTemperature;
		}

		// compute microclimate coefficient for this forest stand
		double microClimateCoefficient = Math.exp(
				  this.intercept
				+ this.standLAICoef * standLAI
				+ this.standVCICoef * standVCI
				+ this.standTallestTreeHeightCoef * Math.log10(standTallestTreeHeight));

		// compute stand soil temp
		double tSoil = microClimateCoefficient * standMacroClimateTemperature + (standEquilibriumTemperature * (1.0 - microClimateCoefficient));

		// compute tree microclimate temperature from stand soil temp
		double heightRatio = (standTallestTreeHeight - treeMicroClimateHeight) / standTallestTreeHeight;
		// 1 - heightRatio equals tree height over tallest height. A height of 0 m gives tSoil, the
		// tallest height gives the macro temperature, and half of it gives the midpoint.
		return tSoil + (1.0 - heightRatio) * (standMacroClimateTemperature - tSoil);
	}


}
