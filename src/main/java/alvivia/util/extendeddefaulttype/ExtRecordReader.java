/*
 * Base inventory reader of the extended models: it keeps the simulation parameters and splits an
 * inventory line's frequency into tree records.
 */
package alvivia.util.extendeddefaulttype;

import repicea.io.tools.REpiceaRecordReader;

/**
 * The inventory reader of the extended models.
 */
@SuppressWarnings("serial")
public abstract class ExtRecordReader<P extends ExtInitialParameters> extends REpiceaRecordReader {

	/**
	 * Typed as the model's own parameter class, so subclasses read its settings without casting.
	 */
	private final P settings;

	protected ExtRecordReader(P settings) {
		this.settings = settings;
	}

	public P getSettings() {return settings;}

	/**
	 * Returns the frequency of the next tree record made from an inventory line of frequency total
	 * once done stems are processed. With forceFreq the remaining frequency goes to one record. In
	 * stochastic mode each record is one stem (the last one the fraction left). Otherwise a tree of
	 * measured height (heightM other than -1) has its first stem in a record of its own, and the
	 * rest, or the whole line, goes to one record. Positive while done < total.
	 */
	public static double calculateFreq(int done, double total, double heightM, boolean stochastic, boolean forceFreq) {
		double remaining = total - done;
		// Example with total 3.5 and a measured height: the first call (done 0) returns 1, the
		// next (done 1) returns 2.5. In stochastic mode the calls return 1, 1, 1, then 0.5. With
		// forceFreq the first call returns 3.5.
		if (!forceFreq && (stochastic || (done == 0 && heightM != -1d))) {
			return Math.min(1d, remaining);
		}
		return remaining;
	}

}
