/*
 * Stand-in for quebecmrnfutility's merchantable volume predictor. Formula of this stand-in: the
 * cylinder of the tree's DBH and height times a form factor of 0.42 for conifers and 0.38 for
 * broadleaves, in dm3; trees with a DBH up to 9 cm or no height get 0.
 */
package quebecmrnfutility.predictor.volumemodels.merchantablevolume;

import quebecmrnfutility.predictor.QuebecGeneralSettings;

public class MerchantableVolumePredictor {

	public double predictTreeCommercialUnderbarkVolumeDm3(VolumableStand stand, VolumableTree tree) {
		double dbhCm = tree.getDbhCm();
		double heightM = tree.getHeightM();
		if (dbhCm <= 9 || heightM <= 1.3) {
			return 0d;
		}
		double formFactor = QuebecGeneralSettings.CONIFEROUS_SPECIES.contains(tree.getVolumableTreeSpecies().name()) ? .42 : .38;
		return formFactor * Math.PI * dbhCm * dbhCm / 40000d * heightM * 1000d;
	}
}
