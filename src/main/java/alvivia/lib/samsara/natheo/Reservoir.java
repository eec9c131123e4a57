/*
 * Tracks one year of soil water as liquid and snow stores, month by month. Arrays are indexed from
 * 1: index m holds the content at the start of month m, and 13 holds the end of the year. update
 * must run for months 1 to 12 in order, because each call reads index month written by the
 * previous call. The copy constructor starts the next year from index 13. get_aet2pet averages the
 * monthly ratios.
 */
package alvivia.lib.samsara.natheo;

import java.io.Serializable;

/**
 * A Reservoir considers the soil water in liquid and solid forms 
 */
public class Reservoir implements Serializable {
	
	/**
	 * Precipitation is all rain above T_RAIN and all snow below the altitude-dependent snow
	 * threshold, with a linear mix in between.
	 */
	private static double T_RAIN = 3.3;
	private static double T_SNOW_UNDER_1000 = -10;
	private static double T_SNOW_ABOVE_1000 = -1;

	/** Year of this reservoir */
	private int year;
	
	private double altitude;
	
	private double soilWaterHoldingCapacity_mm;
	/**
	 * Length 14 gives indices 1 to 13, and index 0 is unused; aet2pet uses indices 1 to 12.
	 */
	private double[] solidWaterContent = new double[14];
	private double[] liquidWaterContent = new double[14];
	private double[] aet2pet = new double[13];
	
	private Reservoir () {}

	public Reservoir (int year, double altitude, double soilWaterHoldingCapacity_mm) {
		this ();
		this.year = year;
		this.altitude = altitude;
		this.soilWaterHoldingCapacity_mm = soilWaterHoldingCapacity_mm;
		// The first year starts with a full soil and no snow.
		liquidWaterContent[1] = soilWaterHoldingCapacity_mm;
		solidWaterContent[1] = 0;
	}

	public Reservoir (Reservoir prevReservoir) {
		this ();
		year = prevReservoir.getYear () + 1;
		altitude = prevReservoir.getAltitude ();
		soilWaterHoldingCapacity_mm = prevReservoir.getSoilWaterHoldingCapacity_mm ();
		// This carries the previous year's end-of-year stores forward; they are 0 unless all 12
		// months of that year were updated.
		liquidWaterContent[1] = prevReservoir.liquidWaterContent[13];
		solidWaterContent[1] = prevReservoir.solidWaterContent[13];
	}

	/**
	 * Returns the mean of the monthly aet2pet values of this year.
	 */
	public double get_aet2pet() {
		double sum = 0;
		for (int i = 1; i <= 12; i++) {
			sum = sum + aet2pet[i]; 
		}
		// The sum is always divided by 12, so a month that was never updated counts as 0.
		return sum/12;
	}

	/**
	 * Updates the water contents and aet2pet for the given month with its climate.
	 */
	public void update (int month_1_12, double precipitation, double pet, double temperature) throws Exception {

		// Check arguments
		if (month_1_12 < 1 || month_1_12 > 12) {
			throw new Exception ("Reservoir.update(): error, wrong month_1_12: " + month_1_12);
		}
		// Temperature is not checked; any value is clamped through the snow fraction.
		if (precipitation < 0) {
			throw new Exception ("Reservoir.update(): error, wrong precipitation: " + precipitation);
		}
		if (pet < 0) {
			throw new Exception ("Reservoir.update(): error, wrong pet: " + pet);
		}

		int month = month_1_12;
		int nextMonth = month + 1;
		
		double snowFraction = getSnowFraction (temperature); //0: no snow: 1-all snow
		double solidPrec = precipitation * snowFraction;
		double liquidPrec = precipitation - solidPrec;
		
		// Up to half of the stored snow melts. A snow fraction of 0.8 melts 0.2 of it, and 0 melts
		// 0.5.
		double meltingSnowFraction = getMeltingSnowFraction (snowFraction);
		double meltedSnow = solidWaterContent[month] * meltingSnowFraction;
		double incomingLiquidWater = liquidPrec + meltedSnow;
		
		// When pet is 0 this branch is always taken, because incoming water is never negative, so
		// the division below never sees pet 0.
		if (incomingLiquidWater >= pet) {
			liquidWaterContent[nextMonth] = liquidWaterContent[month] + incomingLiquidWater - pet;
			aet2pet[month] = 1d;
		} else {
			// Exponential drawdown: content 100, capacity 100, incoming 20 and pet 70 give
			// 100*exp(-0.5) = 60.65, so aet = 59.35 and aet2pet = 0.848.
			liquidWaterContent[nextMonth] = liquidWaterContent[month] * Math.exp ((incomingLiquidWater - pet) / soilWaterHoldingCapacity_mm);
			double aet = incomingLiquidWater + liquidWaterContent[month] - liquidWaterContent[nextMonth];
			aet2pet[month] = aet / pet;
		}
		
		// Melted snow leaves the snow store, and new snow adds to it.
		solidWaterContent[nextMonth] = solidWaterContent[month] + solidPrec - meltedSnow;
		
		// Check water contents
		if (liquidWaterContent[nextMonth] > soilWaterHoldingCapacity_mm) {
			// Any surplus above capacity is lost.
			liquidWaterContent[nextMonth] = soilWaterHoldingCapacity_mm;
		}
		// Negatives within rounding tolerance are set to 0; anything below that throws.
		double EPSILON = 0.000001;
		if (liquidWaterContent[nextMonth] < -EPSILON) {
			throw new Exception ("Reservoir.update(): error, wrong liquidWaterContent: " + liquidWaterContent[nextMonth]
				+ ", expected to be greater than " + (-EPSILON));
		} else if (liquidWaterContent[nextMonth] < 0) {
			liquidWaterContent[nextMonth] = 0;
		}
		
		// Check aet2pet
		if (aet2pet[month] < -EPSILON || aet2pet[month] > 1 + EPSILON) {
			throw new Exception ("Reservoir.update(): error, wrong aet2pet[" + month + "]: " + aet2pet[month]
				+ ", expected to be in [0, 1] to about EPSILON: " + EPSILON);
		}
		if (aet2pet[month] < 0) {
			aet2pet[month] = 0;
		}
		if (aet2pet[month] > 1) {
			aet2pet[month] = 1;
		}

	}


	/**
	 * Return the melting snow fraction knowing the snow fraction, at most 0.5.
	 */
	public double getMeltingSnowFraction (double snowFraction) {
		double msf = 1 - snowFraction;
		if (msf > 0.5) {
			msf = 0.5;
		}
		return msf;
	}

	
	/**
	 * Return the snow fraction in [0 - 1]. 0: no snow, 1: all snow
	 */
	public double getSnowFraction (double temperature) {
		// For example, at altitude 500 the snow threshold is -10, so at 0 degrees frac = 3.3/13.3
		// = 0.248.
		double frac = (T_RAIN - temperature) / (T_RAIN - get_tSnow ());
		if (frac < 0) {
			frac = 0;
		}
		if (frac > 1) {
			frac = 1;
		}
		return frac;
	}
	
	
	/**
	 * Return the all snow temperature threshold, depending on altitude.
	 */
	public double get_tSnow() {
		// An altitude of exactly 1000 uses the lower threshold of -10.
		if (altitude <= 1000) {
			return T_SNOW_UNDER_1000;
		} else {
			return T_SNOW_ABOVE_1000;
		}
	}
	
	
	// Getters -----------------------------------------------------------------

	public int getYear () {
		return year;
	}

	public double getAltitude () {
		return altitude;
	}

	public double getSoilWaterHoldingCapacity_mm () {
		return soilWaterHoldingCapacity_mm;
	}

	
}
