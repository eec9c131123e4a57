/*
 * Holds one day's weather and works out its potential evapotranspiration once, when the object is
 * built.
 */
package alvivia.lib.planthydraulics.climate;

/**
 * The climate of one day. The potential evapotranspiration is computed from the radiation and the
 * mean temperature with PHClimateTools (and its current PT_COEF).
 */
public class PHClimateDay {

	public int year;
	public int doy; // day of year, 1 for 1 January
	public double minTemp; // °C
	public double maxTemp;
	public double meanTemp;
	public double minRH; // %
	public double maxRH;
	public double meanRH;
	public double rg_MJ; // global radiation, MJ/m2/day
	public double PAR; // photosynthetically active radiation, mol/m2/day
	public double potentialPAR; // PAR under a clear sky, mol/m2/day
	public double ppt; // precipitation, mm
	public double windSpeed; // m/s
	public double PET; // potential evapotranspiration, mm/day

	public PHClimateDay(int year, int doy, double minTemp, double maxTemp, double meanTemp, double minRH, double maxRH,
			double meanRH, double rg_MJ, double PAR, double potentialPAR, double ppt, double windSpeed) {
		this.year = year;
		this.doy = doy;
		this.minTemp = minTemp;
		this.maxTemp = maxTemp;
		this.meanTemp = meanTemp;
		this.minRH = minRH;
		this.maxRH = maxRH;
		this.meanRH = meanRH;
		this.rg_MJ = rg_MJ;
		this.PAR = PAR;
		this.potentialPAR = potentialPAR;
		this.ppt = ppt;
		this.windSpeed = windSpeed;
		// Net radiation is computed first from rain, radiation and mean temperature, then fed into
		// the PET; both use PHClimateTools as it stands now, so a later change of PT_COEF leaves
		// days already built unchanged.
		double netRadiation = PHClimateTools.computeDailyNetRadiation(ppt, rg_MJ, meanTemp);
		this.PET = PHClimateTools.computePET(rg_MJ, meanTemp, netRadiation);
	}

}
