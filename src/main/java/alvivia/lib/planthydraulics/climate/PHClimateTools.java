package alvivia.lib.planthydraulics.climate;

/**
 * 
 *         ClimateTools compute useful climate indexes
 * 
 */
public class PHClimateTools {

	public static double PT_COEF = 1.14;

	/**
	 * 
	 * @param ppt         daily precipitations
	 * @param rg_MJ       daily global radiation
	 * @param meanAirTemp daily mean temperature
	 * @return daily net radiation
	 */
	public static double computeDailyNetRadiation(double ppt, double rg_MJ, double meanAirTemp) {

		double nN = 0.0;

		// Any rain at all (ppt > 0) selects nN = 0.25; a dry day, including ppt exactly 0, selects
		// 0.75.
		double precipitationThreshold = 0.0;
		if (ppt > precipitationThreshold)
			nN = 0.25;
		else
			nN = 0.75;

		// Clamped at 0 so that a dark, cold day never gives negative net radiation. Example for a
		// dry day with rg 20 and 20 °C: 1e-6 * (16,600,000 - 1927.987 * 4 * 80) ≈ 15.98.
		double netRadiation = Math.max(0., 0.000001 * (830000. * rg_MJ - 1927.987 * (1.0 + 4.0 * nN) * (100. - meanAirTemp)));

		return netRadiation;
	}

	public static double computePET(double rg_MJ, double meanAirTemp, double netRadiation) {
		double gamma = 0.0666; // psychrometric constant
		double lambda = 2.45; // latent heat of evaporation
		double s = 2503.0584 * Math.exp(17.27 * meanAirTemp / (meanAirTemp + 237.3))
				/ ((meanAirTemp + 237.3) * (meanAirTemp + 237.3)); // slope vapor pressure curve (kPa.°K-1)
		double G = 0;

		// The result scales linearly with PT_COEF, which is public and not final. Changing it
		// alters every later call.
		double ETP = PT_COEF * (s / (s + gamma)) * ((netRadiation - G) / lambda);

		return ETP;
	}

}
