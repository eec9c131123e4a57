/*
 * Stand-in for the jeeb.lib.util.DefaultNumberFormat of the host platform's library (not served
 * by any registry): a number format with the given number of decimals, '.' as separator and no
 * grouping.
 */
package jeeb.lib.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DefaultNumberFormat {

	public static DecimalFormat getInstance(int decimals) {
		DecimalFormat f = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		f.setGroupingUsed(false);
		f.setMinimumFractionDigits(decimals);
		f.setMaximumFractionDigits(decimals);
		return f;
	}
}
