/*
 * Stand-in for quebecmrnfutility.GeneralSettings (Quebec forest ministry utility library, not
 * served by any registry): the validation messages of the inventory readers.
 */
package quebecmrnfutility;

public class GeneralSettings {

	/** Field descriptions and error messages; toString gives the text. */
	public static enum MessageFieldID {
		DescTreeID("Tree identifier"),
		HelpTreeID("Identifier of the tree in the inventory (optional)"),
		LatitudeError("The latitude must lie between 45 and 53 degrees."),
		LongitudeError("The longitude must lie between -80 and -57 degrees."),
		AltitudeError("The altitude must lie between 0 and 1300 m."),
		EcolRegError("Unknown ecological region: "),
		EcolTypeError("The ecological type must have at least 4 characters: "),
		VegPotError("Unknown potential vegetation: "),
		DrainageError("Unknown drainage class: "),
		WeightError("The plot weight must lie in (0, 100]."),
		TotalPrecError("The total precipitation must lie between 0 and 1700 mm."),
		MeanTempError("The mean temperature must lie between -7 and 10 degrees C."),
		SpeciesError("Unknown species: "),
		StatusError("Unknown tree status: "),
		DBHError("The DBH must lie between 0 and 300 cm."),
		TreeFreqError("The tree frequency must lie between 0 and 300."),
		TreeHeightError("The tree height must lie between 0 and 50 m."),
		TreeVolumeError("The tree volume must lie between 0 and 30 m3.");

		private final String text;

		MessageFieldID(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
