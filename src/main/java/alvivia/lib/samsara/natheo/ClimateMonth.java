/*
 * Holds the climate of one month, which its creator sets once in the constructor and readers get
 * through getters. WaterStressCalculator feeds the precipitation, Penman-Monteith PET and
 * temperature into Reservoir.update and sums sumGrowingDegreeDays over the year of interest.
 * toString prints every value through one shared two-argument number format.
 */
package alvivia.lib.samsara.natheo;

import java.io.Serializable;
import java.text.NumberFormat;

import jeeb.lib.util.DefaultNumberFormat;

/**
 * Climate attributes for a given year and month
 */
public class ClimateMonth implements Serializable {
	
	/**
	 * Being static, this formatter is shared by all instances and is left out of serialized state.
	 */
	private static final NumberFormat nf = DefaultNumberFormat.getInstance (2);
	
	private int year;
	private int month;
	private double temperature_deg;
	/**
	 * A monthly amount; WaterStressCalculator adds the twelve months together to get the yearly
	 * sgdd.
	 */
	private double sumGrowingDegreeDays;
	private double precipitation_mm;
	private double globalRadiation;
	private double pet_Turc_mm;
	/**
	 * This is the PET that WaterStressCalculator passes to Reservoir.update as the water demand.
	 */
	private double pet_PenmanMonteith_mm;
	
	/**
	 * No argument is checked here; Reservoir.update rejects a negative precipitation or PET later.
	 */
	public ClimateMonth (int year, int month, 
			double temperature_deg,
			double sumGrowingDegreeDays,
			double precipitation_mm, 
			double globalRadiation,
			double pet_Turc_mm,
			double pet_PenmanMonteith_mm) {
		
		this.year = year;
		this.month = month;
		this.temperature_deg = temperature_deg;
		this.sumGrowingDegreeDays = sumGrowingDegreeDays;
		this.precipitation_mm = precipitation_mm;
		this.globalRadiation = globalRadiation;
		this.pet_Turc_mm = pet_Turc_mm;
		this.pet_PenmanMonteith_mm = pet_PenmanMonteith_mm;
	}

	
	public int getYear () {
		return year;
	}
	
	public int getMonth () {
		return month;
	}
	
	public double getTemperature_deg() {
		return temperature_deg;
	}

	public double getSumGrowingDegreeDays() {
		return sumGrowingDegreeDays;
	}

	public double getPrecipitation_mm() {
		return precipitation_mm;
	}

	public double getGlobalRadiation() {
		return globalRadiation;
	}
	
	public double getPet_Turc_mm() {
		return pet_Turc_mm;
	}

	public double getPet_PenmanMonteith_mm() {
		return pet_PenmanMonteith_mm;
	}

	@Override
	public String toString () {
		// For example, year 2010 and month 7 print as "year_month: 2010_7".
		return "ClimateMonth, year_month: " + year + "_" + month
			+ ", temperature_deg: " + nf.format (temperature_deg)
			+ ", sumGrowingDegreeDays: " + nf.format (sumGrowingDegreeDays)
			+ ", precipitation_mm: " + nf.format (precipitation_mm)
			+ ", globalRadiation: " + nf.format (globalRadiation)
			+ ", pet_Turc_mm: " + nf.format (pet_Turc_mm)
			+ ", pet_PenmanMonteith_mm: " + nf.format (pet_PenmanMonteith_mm);
	}

}
