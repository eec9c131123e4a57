/*
 * Holds what an input file declares: site-level keyword values in the fields and each kind of
 * record line in its own list, which PHInputFileInterpretor reads to build the site. The
 * constructor registers the record classes with the FileLoader base, and checks validates the
 * loaded values.
 */
package alvivia.lib.planthydraulics.loader;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.fileloader.FileLoader;

/**
 * Loads a plant hydraulics input file: "name = value" keywords and tab-separated record lines,
 * each starting with its kind (see the records); "#" starts a comment line. PHInputFileInterpretor
 * builds the site from it.
 */
public class PHInputFileLoader extends FileLoader {

	public String rootMode; // ECOS_MODE or FULL_MODE
	public double latitude;
	public double longitude;
	public int timeZone;
	public double standFootPrint_m2;
	public double pixelFootPrint_m2;
	public double microClimateStandVCI;
	public double gSoilMax;
	public double storageCapacity;
	public double pt_coef;

	public List<PHSpeciesRecord> speciesRecords = new ArrayList<>();
	public List<PHPlantRecord> plantRecords = new ArrayList<>();
	public List<PHAxisRecord> axisRecords = new ArrayList<>();
	public List<PHLeafRecord> leafRecords = new ArrayList<>();
	public List<PHStomataRecord> stomataRecords = new ArrayList<>();
	public List<PHRootRecord> rootRecords = new ArrayList<>();
	public List<PHSoilRecord> soilRecords = new ArrayList<>();

	public PHInputFileLoader() {
		// Registers the seven record kinds the file may contain.
		addAdditionalClass(PHSpeciesRecord.class);
		addAdditionalClass(PHPlantRecord.class);
		addAdditionalClass(PHAxisRecord.class);
		addAdditionalClass(PHLeafRecord.class);
		addAdditionalClass(PHStomataRecord.class);
		addAdditionalClass(PHRootRecord.class);
		addAdditionalClass(PHSoilRecord.class);
	}

	@Override
	protected void checks() throws Exception {
		// The constant is on the left, so a missing rootMode fails the assertion and reports null
		// instead of throwing a NullPointerException.
		checkAssertion("ECOS_MODE".equals(rootMode) || "FULL_MODE".equals(rootMode),
				"PHInputFileLoader, rootMode must be ECOS_MODE or FULL_MODE, found: " + rootMode);
	}

}
