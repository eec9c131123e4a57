package alvivia.lib.samsara.natheo;

/**
 * Interface for WSCClimate (a climate source for a WaterStressCalculator).
 */
public interface WSCClimate {

	/**
	 * Return a ClimateMonth with values for the given year and month. 
	 */
	ClimateMonth getClimateMonth (int year, int month, double sgddThreshold) throws Exception;
	
}
