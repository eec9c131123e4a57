package alvivia.lib.samsara.natheo;

import java.io.Serializable;

import jeeb.lib.util.Log;

/**
 * WaterStressCalculator (WSC): computes sgdd (sum growing degree days for the year of interest) and aet2pet (water balance alias actual evapotranspiration over potential evapotranspiration for the year of interest, after two years of reservoir spin-up) from climate.
 * WSC needs a climate source object which implements the WSCClimate interface.
 */
public class WaterStressCalculator implements Serializable {
	
	/** Degree days threshold */
	public static final double SGDD_THRESHOLD = 5.5;

	/** Year of interest: sgdd and aet2pet will be computed for this year included. */
	private int yearOfInterest;
	private double altitude;
	private double soilWaterHoldingCapacity_mm;
	private WSCClimate climate;

	private Reservoir reservoir_1;
	private Reservoir reservoir_2;
	private Reservoir reservoir_3;

	/** To accumulate sumGrowingDegreeDays (from ClimateMonth) for the year of interest */
	private double sgdd_yearOfInterest;
	
	private boolean sgdd_available;

	/**
	 * Constructor .
	 * @param yearOfInterest: sgdd and aet2pet will be computed for this year
	 * @param altitude to compute the snow fraction
	 * @param soilWaterHoldingCapacity_mm to compute aet2pet
	 * @param climate a climate provider
	 * 
	 */
	public WaterStressCalculator (
		int yearOfInterest, double altitude, double soilWaterHoldingCapacity_mm, WSCClimate climate) {
		
		this.yearOfInterest = yearOfInterest;
		this.altitude = altitude;
		this.soilWaterHoldingCapacity_mm = soilWaterHoldingCapacity_mm;
		this.climate = climate;
		
	}

	/**
	 * Execute computation of sgdd and aet2pet for the year of interest given to the constructor.
	 * Returns aet2pet.
	 */
	public double execute () throws Exception {
		// sgdd is summed anew by each call, and unavailable until this call succeeds
		sgdd_yearOfInterest = 0;
		sgdd_available = false;
		//reservoir_1 with climate for the first of the three years
		reservoir_1 = new Reservoir (yearOfInterest - 2, altitude, soilWaterHoldingCapacity_mm);
		// Three consecutive years, each starting from the previous end state. The first two are
		// spin-up, so the full-soil start weighs little on the year of interest.
		updateReservoir (reservoir_1);

		//reservoir_2 with climate for the 2nd of the three years
		reservoir_2 = new Reservoir (reservoir_1);
		updateReservoir (reservoir_2);

		//reservoir_3 with climate for the last of the three years
		reservoir_3 = new Reservoir (reservoir_2);
		updateReservoir (reservoir_3);

		// Set only after all three years succeeded. A failure leaves get_sgdd() unavailable.
		sgdd_available = true;		
		return reservoir_3.get_aet2pet();
	}

	
	/**
	 * Updates the reservoir month by month with the climate of its year,
	 * summing sgdd when this year is the year of interest.
	 */
	private void updateReservoir (Reservoir reservoir) throws Exception {
		// Declared outside the try so the error message can name the failing month.
		int m = 0;
		try {
			int resYear = reservoir.getYear ();
			for (m = 1; m <= 12; m++) {
						
				// The threshold is passed to the climate source, which computes
				// sumGrowingDegreeDays.
				ClimateMonth climMonth = climate.getClimateMonth (resYear, m, SGDD_THRESHOLD);
				
				//reservoir update
				reservoir.update (m, climMonth.getPrecipitation_mm (), climMonth.getPet_PenmanMonteith_mm (),
						climMonth.getTemperature_deg());

				//Sum sgdd for year of interest
				if (reservoir.getYear() == yearOfInterest) {
					// Only reservoir_3 matches the year of interest, so sgdd sums its 12 months.
					sgdd_yearOfInterest += climMonth.getSumGrowingDegreeDays();
				}
			}
		} catch (Exception e) {
			String message = "yearOfInterest: " + yearOfInterest + ", Could not update reservoir with year: "
				+ reservoir.getYear () + " and month " + m + "\n" + e.getMessage () + "\nSee log for details";
			Log.println (Log.ERROR, "WaterStressCalculator.updateReservoir ()", message, e);
			// The new exception carries only the message. The cause goes to the log.
			throw new Exception (message);
		}
	}

	/**
	 * Returns sgdd for the year of interest, available after execute ().
	 */
	public double get_sgdd() throws Exception {
		// Throws until execute() has completed.
		if (!sgdd_available) {
			throw new Exception ("WaterStressCalculator.get_sgdd(), error, get_sgdd() must be called after execute (), sgdd is not available");
		}
		return sgdd_yearOfInterest;		
	}
}
