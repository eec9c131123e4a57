/*
 * Precomputes a mean daily temperature for each year and month found in the given climate days,
 * then looks it up by year and day of year.
 */
package alvivia.lib.planthydraulics.microclimate;

import alvivia.lib.planthydraulics.climate.PHClimateDay;
import alvivia.util.CalendarUtil;

import java.util.List;

import jeeb.lib.util.AdditionMap;

/**
 * Computes a mean month temperature per month/year
 * for all given climate days.
 */
public class MicroClimateMeanMonthTemperatureCalculator {

	private AdditionMap<String> meanMonthTemperature;

	public MicroClimateMeanMonthTemperatureCalculator(List<PHClimateDay> climDays) throws Exception {
		meanMonthTemperature = new AdditionMap<>();

		for (PHClimateDay climDay : climDays) {
			int month1_12 = CalendarUtil.getMonth0_11(climDay.year, climDay.doy) + 1;
			String key = "" + climDay.year + "_" + month1_12;
			// Each day adds (max+min)/2 divided by the day count CalendarUtil.getNbDays gives for
			// that month. For example, 24 and 12 in a 30-day month add 0.6, so a month is a true
			// mean only when all its days are given.
			meanMonthTemperature.addValue(key, ((climDay.maxTemp+climDay.minTemp)/2.0) / CalendarUtil.getNbDays(climDay.year, month1_12-1));
		}

	}

	public double getMeanMonthTemperature(int year, int doy1_366) {
		int month1_12 = CalendarUtil.getMonth0_11(year, doy1_366) + 1;

		return meanMonthTemperature.getValue("" + year + "_" + month1_12);
	}

}
