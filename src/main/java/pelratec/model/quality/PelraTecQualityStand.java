package pelratec.model.quality;

/**
 * Placeholder written with the Artemis model (issue 7) so that QcPlot compiles: the members of the
 * quality module's stand that QcPlot overrides. The quality module's issue completes it.
 */
public interface PelraTecQualityStand {

	public double getMeanAnnualTemperatureCelsius();

	public String getEcoRegion();

	public double getBasalAreaM2Ha();

	public double getTotalAnnualPrecipitationMm();

	public boolean isInterventionResult(int pNstepBack);

}
