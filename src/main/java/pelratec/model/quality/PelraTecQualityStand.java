/*
 * Declares the stand covariates a quality model reads: mean annual temperature, total annual
 * precipitation, basal area, mean quadratic diameter, eco-region, potential vegetation and whether
 * the stand was cut a given number of steps back. A stand is also a
 * MonteCarloSimulationCompliantObject.
 */
package pelratec.model.quality;

import repicea.simulation.MonteCarloSimulationCompliantObject;

/**
 * The stand covariates of the PelraTecQualityModule.
 */
public interface PelraTecQualityStand extends MonteCarloSimulationCompliantObject {

	public double getMeanAnnualTemperatureCelsius();

	/** A key of QuebecGeneralSettings.ECO_REGION_MAP. */
	public String getEcoRegion();

	public double getBasalAreaM2Ha();

	public double getTotalAnnualPrecipitationMm();

	/** True when the stand was cut pNstepBack steps before the current one (0 for the current step). */
	public boolean isInterventionResult(int pNstepBack);

	/** The first three characters of the ecological type. */
	public String getPotentialVegetation();

	public double getMeanQuadraticDiameterCm();

}
