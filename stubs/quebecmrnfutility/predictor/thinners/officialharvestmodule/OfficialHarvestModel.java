/*
 * Stand-in for quebecmrnfutility's official harvest model: only its treatment types are used here.
 */
package quebecmrnfutility.predictor.thinners.officialharvestmodule;

public class OfficialHarvestModel {

	public static enum TreatmentType {CJ, CPR, CRS, CPI_CP}
}
