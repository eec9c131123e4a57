package alvivia.lib.planthydraulics.writer;

import alvivia.util.CalendarUtil;

import jeeb.lib.util.Log;

/**
 * Decides if it is time to write some storage results in files
 * Several periods possibility
 */
public class PeriodicWriter {
	
	public static final String WRITING_FREQUENCY_DAY="WRITING_FREQUENCY_DAY";
	public static final String WRITING_FREQUENCY_YEAR="WRITING_FREQUENCY_YEAR";
	public static final String WRITING_DISABLED="WRITING_DISABLED";
	
	private String writingFrequency;
	private double smallTimeStep;
	private double frequencyInSeconds;
	
	/**
	 * -1 means no call yet. The yearly mode uses this to skip its first call.
	 */
	protected int lastSimulationYear = -1, lastSimulationDay  = -1;
	protected int currentSimulationDay;
	protected double currentTime;
	
	
	/**
	 * Constructor verifies the writing frequency (full day, full year or any number of seconds higher or equal smallTimeStep).
	 * @param writingFrequency (can be a number of seconds, also)
	 * @param smallTimeStep 
	 * @throws Exception if writingFrequency is not WRITING_FREQUENCY_DAY or WRITING_FREQUENCY_YEAR 
	 * or a number of seconds higher than smallTimeStep.
	 */
	public PeriodicWriter(String writingFrequency, double smallTimeStep) throws Exception {
		// Any other string must parse as seconds of at least smallTimeStep. Example: "600" with a
		// step of 60 is accepted, and "30" is rejected. Both a parse failure and a value that is
		// too low end in the same message.
		if (!(
				writingFrequency.equals(WRITING_FREQUENCY_DAY)
			||	writingFrequency.equals(WRITING_FREQUENCY_YEAR)
			|| writingFrequency.equals(WRITING_DISABLED)
			)) {
			// makes sense that it is some seconds
			try {
				frequencyInSeconds = Double.parseDouble(writingFrequency);
				if (frequencyInSeconds < smallTimeStep) {					throw new Exception("frequencyInSeconds: "+
							frequencyInSeconds+" cannot be lower than Sureau smallTimeStep: "+smallTimeStep);
				}
			} catch (Exception e) {
				String msg = "Wrong writingFrequency: "+
					writingFrequency+
					", should be "+WRITING_FREQUENCY_DAY+
					", "+WRITING_FREQUENCY_YEAR+
					" or a number of seconds."+
					" "+e.getMessage();
				
				Log.println(Log.ERROR, "PeriodicWriter.c()", msg);
				
				throw new Exception(msg);
			}
		}
		this.writingFrequency = writingFrequency;
		this.smallTimeStep = smallTimeStep;
		
	}
	
	private boolean isEndOfTheDay(double time_s) {
		int nbSecondsInOneDay = 60*60*24; // 86400 sec
		// time_s counts seconds within the day, so the day ends once it reaches 86400.
		return time_s >= nbSecondsInOneDay;
	}
	
	
	/**
	 * Returns true is it is time to take a write.
	 * 
	 * @param simulationYear
	 * @param simulationDay 
	 * @param time_s 
	 * @return boolean in function of conditions described in periodic Writer Parameters
	 */
	public boolean timeToWrite(int simulationYear, int simulationDay, double time_s) {
		if (writingFrequency.equals(WRITING_DISABLED)) {
      return false;
    }
		
		boolean itsTime = false;
		if (writingFrequency.equals(WRITING_FREQUENCY_DAY)) {

			itsTime = isEndOfTheDay(time_s);

			
			lastSimulationYear = simulationYear;
			lastSimulationDay = simulationDay;
			return itsTime;
		} else if (writingFrequency.equals(WRITING_FREQUENCY_YEAR)) {
			// The first call only records the year, so no yearly write happens then.
			if (lastSimulationYear == -1) {
				itsTime = false;
			} else {
        // day 365 for non leap years, at the end of the day
	    	if (simulationDay == 365 && !CalendarUtil.isLeap(simulationYear)) {
	    		itsTime = isEndOfTheDay(time_s);
	    	} else if (simulationDay == 366 && CalendarUtil.isLeap(simulationYear)) {
        	// day 366 for leap years, at the end of the day
	    		itsTime = isEndOfTheDay(time_s);

	    	}		    			
			}

			lastSimulationYear = simulationYear;
			lastSimulationDay = simulationDay;
			return itsTime;
		} else {
			
			currentSimulationDay = simulationDay;
			currentTime = time_s;
			
			// rounding to milliseconds to avoid precision problems on double comparisons
	    return (Math.round(currentTime*1e3) % (frequencyInSeconds*1e3)) == 0.0;
		}
			
	}



}
