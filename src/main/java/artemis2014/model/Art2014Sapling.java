/*
 * Subclasses QcSapling for Artemis-2014 plots, passing the plot, diameter, cover type and stem
 * count unchanged to it.
 */
package artemis2014.model;

import pelratec.model.QcPlot;
import pelratec.model.QcSapling;

import quebecmrnfutility.predictor.saplings.PowerSaplingBasalAreaAndDensityCompatiblePlot.CoverType;

/**
 * A sapling of an Artemis-2014 plot.
 */
public class Art2014Sapling extends QcSapling {

	public Art2014Sapling(QcPlot plot, double dbhCm, CoverType coverType, double number) {
		super(plot, dbhCm, coverType, number);
	}

}
