/*
 * Wraps java.time so callers can work with day-of-year numbers and zero-based months; a day or
 * month out of range makes java.time throw DateTimeException.
 */
package alvivia.util;

import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;

/**
 * Calendar helpers on years and days of year (1 for 1 January).
 */
public class CalendarUtil {

	public static boolean isLeap(int year) {
		return Year.isLeap(year);
	}

	/** True when the day of year is the last day of its month, e.g. day 31 or day 59 of 2021. */
	public static boolean isLastDayOfMonth(int year, int doy) {
		LocalDate d = LocalDate.ofYearDay(year, doy);
		return d.getDayOfMonth() == d.lengthOfMonth();
	}

	/** Month of the day of year, 0 for January. */
	public static int getMonth0_11(int year, int doy) {
		// Day 60 is month index 2 in a common year but 1 in a leap year, where February has 29
		// days.
		return LocalDate.ofYearDay(year, doy).getMonthValue() - 1;
	}

	/** Number of days in the month (0 for January) of the year. */
	public static int getNbDays(int year, int month0_11) {
		return YearMonth.of(year, month0_11 + 1).lengthOfMonth();
	}
}
