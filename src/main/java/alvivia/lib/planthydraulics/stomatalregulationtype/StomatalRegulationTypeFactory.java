/*
 * Turns the regulation text of a STOMATA line into a regulation object. The bare turgor keyword is
 * checked first, then a keyword with two numbers in parentheses. Anything else ends in one
 * exception listing the accepted forms, including a known keyword with unparsable numbers.
 */
package alvivia.lib.planthydraulics.stomatalregulationtype;

import alvivia.lib.planthydraulics.PHEvaporativeSite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes GS_REGUL_TURGOR, GS_REGUL_SIGMOID(p12,p88) and GS_REGULATION_RAMP(start,close).
 */
public class StomatalRegulationTypeFactory {

	/**
	 * Group 1 is the keyword and groups 2 and 3 are the values; blanks may surround the
	 * parentheses and the comma, as in KEY ( -1.2 , -2.3 ).
	 */
	private static final Pattern TWO_VALUES = Pattern.compile("(\\w+)\\s*\\(\\s*([^,\\s]+)\\s*,\\s*([^)\\s]+)\\s*\\)");

	public static StomatalRegulationType decode(String encoded) throws Exception {
		String s = encoded.trim();
		if (s.equals(PHEvaporativeSite.GS_REGUL_TURGOR))
			return new GSRegulTurgor();
		Matcher m = TWO_VALUES.matcher(s);
		if (m.matches()) {
			try {
				double v1 = Double.parseDouble(m.group(2));
				double v2 = Double.parseDouble(m.group(3));
				if (m.group(1).equals(PHEvaporativeSite.GS_REGUL_SIGMOID))
					return new GSRegulSigmoid(v1, v2);
				// A well-formed pair under any other keyword falls through to the exception.
				if (m.group(1).equals(PHEvaporativeSite.GS_REGULATION_RAMP))
					return new GSRegulRamp(v1, v2);
			} catch (NumberFormatException e) {
				// reported below
			}
		}
		throw new Exception("StomatalRegulationTypeFactory, could not decode the stomatal regulation type: " + encoded
				+ ", expected " + PHEvaporativeSite.GS_REGUL_TURGOR + ", " + PHEvaporativeSite.GS_REGUL_SIGMOID
				+ "(p12,p88) or " + PHEvaporativeSite.GS_REGULATION_RAMP + "(start,close)");
	}

}
