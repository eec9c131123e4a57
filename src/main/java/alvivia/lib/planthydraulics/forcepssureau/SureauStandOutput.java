/*
 * Holds a stand's daily throughfall and ETP lists together with a yearly transpiration sum. Yearly
 * totals add up the daily values as stored. Monthly totals divide each daily value by 10 and close
 * a month whenever CalendarUtil reports the day as the last of its month for the given year. List
 * index i stands for day of year i + 1. Days after the last month end found are summed but never
 * added to the result.
 */
package alvivia.lib.planthydraulics.forcepssureau;

import alvivia.util.CalendarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SureauStandOutput implements Serializable{

	private List<Double> dailyThroughfalls;
	private List<Double> dailyETPs;
	private double yearlyTranspirationSum;
	
	public SureauStandOutput(List<Double> dailyThroughfalls, 
			List<Double> dailyETPs,
			double yearlyTranspirationSum) {
		this.dailyThroughfalls = dailyThroughfalls;
		this.dailyETPs = dailyETPs;
		this.yearlyTranspirationSum = yearlyTranspirationSum;
	}
	

	public List<Double> getDailyThroughfalls() {
		return this.dailyThroughfalls;
	}

	/**
	 * @return in mm
	 */
	public double getYearlyThroughFall() {

		// An empty list gives 0.
		double yearlyThroughFall = 0.;
		for (int i = 0; i < dailyThroughfalls.size(); i++) {
			yearlyThroughFall += dailyThroughfalls.get(i);
		}

		return yearlyThroughFall;
	}
	
	public double getYearlyTranspirationSum() {
		return yearlyTranspirationSum;
	}

	/**
	 * 
	 * @param year the year, to locate the month ends
	 * @return in cm
	 */
	public List<Double> getMonthlyThroughFalls(int year) {
		List<Double> monthlyThroughFalls = new ArrayList<>();

		double monthTroughFall = 0;

		for (int i = 0; i < dailyThroughfalls.size(); i++) {
			// The running sum is added to the result and cleared only on a month's last day.
			int doy = i + 1;
			monthTroughFall = monthTroughFall + (dailyThroughfalls.get(i) / 10.);
			if (CalendarUtil.isLastDayOfMonth(year, doy)) {
				monthlyThroughFalls.add(monthTroughFall);
				monthTroughFall = 0;
			}
		}

		return monthlyThroughFalls;
	}

	public List<Double> getDailyETPs() {
		return this.dailyETPs;
	}

	/**
	 * @return in mm
	 */
	public double getYearlyETP() {

		double yearlyETP = 0.;
		for (int i = 0; i < dailyETPs.size(); i++) {
			yearlyETP += dailyETPs.get(i);
		}

		return yearlyETP;
	}

	/**
	 * 
	 * @param year the year, to locate the month ends
	 * @return in cm
	 */
	public List<Double> getMonthlyETPs(int year) {
		List<Double> monthlyETPs = new ArrayList<>();

		// Same month cutting as getMonthlyThroughFalls, applied to the daily ETP values.
		double monthETP = 0;

		for (int i = 0; i < dailyETPs.size(); i++) {
			int doy = i + 1;
			monthETP = monthETP + (dailyETPs.get(i) / 10.);
			if (CalendarUtil.isLastDayOfMonth(year, doy)) {
				monthlyETPs.add(monthETP);
				monthETP = 0;
			}
		}

		return monthlyETPs;
	}

}
