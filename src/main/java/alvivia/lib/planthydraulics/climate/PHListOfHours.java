package alvivia.lib.planthydraulics.climate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *         Contains a list of hours to run climate on different set of
 *         repartition of the hours (here h X 3600)
 */
public class PHListOfHours {

	// array of hours on which to run climate, in 24 hours format (7 for 7h, 13 for
	// 1pm, etc.)
	private List<Integer> hours;

	// Predefined configurations
	public static final PHListOfHours LOH_24 = new PHListOfHours(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
			17, 18, 19, 20, 21, 22, 23);
	public static final PHListOfHours LOH_12 = new PHListOfHours(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22);
	public static final PHListOfHours LOH_6 = new PHListOfHours(0, 4, 8, 12, 16, 20);

	/**
	 * Used only for the predefined lists, so checkConsistency is not run.
	 */
	private PHListOfHours(int... hours) {
		this.hours = new ArrayList<>();
		for (int t : hours) {
			this.hours.add(t);
		}
	}

	/**
	 * 
	 * Default constructor
	 * @param hours the hours on which to run climate
	 * @throws Exception if an hour is duplicated or out of [0, 23]
	 */
	public PHListOfHours(List<Integer> hours) throws Exception {
		// The caller's list is kept as is, so later changes to it are never checked.
		this.hours = hours;

		checkConsistency();
	}
	
	
	
	/**
	 * Check consistency on hours array: 
	 * - no duplications
	 * - hour in [0, 23]
	 * @throws Exception 
	 */
	private void checkConsistency() throws Exception {
		Set<Integer> check = new HashSet<>();
		for (int h : hours) {
			if (h < 0 || h > 23) {
				throw new Exception("PHListOfHours, wrong hour in the list: "+h+", should be in [0, 23]");
			}
			if (check.contains(h)) {
				throw new Exception("PHListOfHours, duplicate hour in the list: "+h);
			}
			check.add(h);
		}
	}

	/**
	 * Nb of hours to run climate
	 * @return the number of hours in the list
	 */
	public int size() {
		return hours.size();
	}
	
	/**
	 * The step between 2 hours to run climate, ex: 8 for list of 3 hours (0, 8, 16), 4 for list of 6 hours 
	 * @return the step in hours
	 */
	public int getStep() {
		int n = size();
		// Integer division. Example: 5 hours give 4. An empty list throws ArithmeticException.
		int step = 24/n;
		return step;
	}
	
	
	public List<Integer> getHours() {
		return hours;
	}

}
