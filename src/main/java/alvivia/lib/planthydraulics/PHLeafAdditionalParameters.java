/*
 * Holds the three values PHLeaf uses for cuticular conductance: the temperature where its response
 * changes, and the Q10 factors applied below and above that temperature.
 */
package alvivia.lib.planthydraulics;

public class PHLeafAdditionalParameters {

	public double cuticuleTransitionPhaseTemperature;
	public double Q10_1_leafCuticularConductance;
	public double Q10_2_leafCuticularConductance;

	public PHLeafAdditionalParameters(double cuticuleTransitionPhaseTemperature, double Q10_1_leafCuticularConductance, double Q10_2_leafCuticularConductance) {
		this.cuticuleTransitionPhaseTemperature = cuticuleTransitionPhaseTemperature;
		this.Q10_1_leafCuticularConductance = Q10_1_leafCuticularConductance;
		this.Q10_2_leafCuticularConductance = Q10_2_leafCuticularConductance;
	}

}
