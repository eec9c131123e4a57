package alvivia.lib.planthydraulics.climate;

/**
 *         DayLength Class : Compute the day duration, sunrise and sunset
 * 
 */
public class PHDayLengthR {
	private double sunrise;
	private double sunset;
	private double dayLength;

	/**
	 * 
	 * Constructor
	 * 
	 * 
	 * @param latitude Latitude in dec degrees (northern)
	 * @param JDay     JDay
	 */
	public PHDayLengthR(double latitude, int JDay) {

		double Gamma;
		double Delta;
		double CosWo;

		// Gamma: function of the JDay
		Gamma = (2 * Math.PI / 365.) * (JDay - 1);

		// Calc Declination
		Delta = (180.0 / Math.PI) * (0.006918 - 0.399912 * Math.cos(Gamma) + 0.070257 * Math.sin(Gamma)
				- 0.006758 * Math.cos(2.0 * Gamma) + 0.000907 * Math.sin(2.0 * Gamma) - 0.002697 * Math.cos(3.0 * Gamma)
				+ 0.00148 * Math.sin(3.0 * Gamma));

		// cosWo
		// Sunset is taken when the sun centre is 0.8333 degree below the horizon
		// (to account for refraction), -0.8333 degree in radians
		CosWo = (Math.sin(-0.014543828656868749) - (Math.sin(latitude / 360. * 2.0 * Math.PI)
				* Math.sin(Delta / 360.0 * 2.0 * Math.PI))) / (Math.cos(latitude / 360. * 2.0 * Math.PI)
						* Math.cos(Delta / 360.0 * 2.0 * Math.PI));

		// acos is defined only on [-1, 1]. Outside that range, the sun never crosses the -0.8333
		// degree line on this day: polar night above 1, polar day below -1 (checked below).
		boolean normal_days = (CosWo >= -1.0) && (CosWo <= 1.0);

		if (!normal_days) {
			// Weird, fill in fixed numbers
			this.sunrise = -99;
			this.sunset = -99;
			this.dayLength = this.sunset - this.sunrise;
		} else {
			// 15 degrees (PI / 12 radians) per hour
			this.sunrise = 12.0 - Math.acos(CosWo) / (15.0 * Math.PI / 180.);
			this.sunset = 12.0 + Math.acos(CosWo) / (15.0 * Math.PI / 180.);
			this.dayLength = this.sunset - this.sunrise;
		}

		// Check cosWo again: polar night is 0h
		if (CosWo > 1.0) {
			this.dayLength = 0.0;
		}
		// polar day is 24h
		if (CosWo < -1.0) {
			this.dayLength = 24.0;
		}

		// If we have high latitudes or extreme days, fixed sunrise: the sun is up from 0 h
		if (this.dayLength == 24.0) {
			this.sunrise = 0;
		}
		// If we have high latitudes or extreme days, fixed sunset: the sun is up until 24 h
		if (this.dayLength == 24.0) {
			this.sunset = 24;
		}

	}

	/**
	 * Method to convert the number of hours elapsed from the start of the current
	 * day to their decimal value (-sunrise)
	 * 
	 * 
	 * @param timeOfTheDay_h The time in the day (11h45 is 11.75 as a decimal time)
	 * @return the time elapsed from sunrise in s
	 */
	public double computeTimeFromSunrise_s(double timeOfTheDay_h) {

		// Negative before sunrise. Example: sunrise 6.0 and time 11.75 give 20,700 s.
		return timeOfTheDay_h * 3600. - this.sunrise * 3600.;

	}

	/**
	 * 
	 * @param timeFromSunrise_s The time elapsed since from sunrise in seconds
	 * @return The instant value of the hourly repartition of the daily incoming
	 *         radiation
	 */
	public double radiationDiurnalPattern(double timeFromSunrise_s) {
		// This calc's the instantaneous proportion of the daily radiation

		// If we are out of the photoperiod, then t is set to 0
		if (timeFromSunrise_s < 0.0 || timeFromSunrise_s >= (this.sunset - this.sunrise) * 3600.) {
			// Resetting to 0 puts w at ws, where cos(w) - cos(ws) = 0, so out-of-photoperiod times
			// give 0.
			timeFromSunrise_s = 0.0;
		}
		double dayLength_s = this.dayLength * 3600.0;
		// Ws is the sunset hour angle (half the day length, 7.5 degrees per hour)
		double ws = dayLength_s / 3600.0 * (7.5 * Math.PI / 180.);
		// w is the hour angle: at mid-day, w=0, at sunrise w=ws, at sunset w=-ws
		double w = ws - (timeFromSunrise_s / dayLength_s) * (ws * 2.);
		// Example for a 12 h day: ws = π/2, and at noon w = 0, so prop_s = 0.1309 per hour.
		double prop_s = 7.5 * Math.PI / 180. * (Math.cos(w) - Math.cos(ws)) / (Math.sin(ws) - ws * Math.cos(ws));

		// Return prop of total incoming radiation by s-1
		double prop = prop_s / 3600.;

		// In the case of incorrect latitude for this day of the calendar (exception)
		if (this.dayLength == 0) {
			prop = 0;
		}
		return prop;
	}

	public double getSunrise() {
		return sunrise;
	}

	public double getSunset() {
		return sunset;
	}

	public double getDayLength() {
		return dayLength;
	}

}
