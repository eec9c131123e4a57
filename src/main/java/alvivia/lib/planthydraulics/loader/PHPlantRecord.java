/*
 * Holds the fields of a PLANT line and turns its soilIds text into a PHPlantSoilIds through
 * decodeSoilIds; only lines whose first token is PLANT are accepted.
 */
package alvivia.lib.planthydraulics.loader;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.util.Vertex2d;

/**
 * PLANT line. soilIds lists the soils the trunk draws from in ECOS_MODE with the root fraction in
 * each, e.g. 1:0.4,2:0.35,3:0.25; it is - in FULL_MODE, where roots reach the soils.
 */
public class PHPlantRecord extends PHInputFileRecord {

	public int plantId;
	public int trunkId;
	public int speciesId;
	public int pixelId;
	public double footprint_m2;
	public double plantHeight;
	public double microClimateHeight;
	public double KPlantTotal;
	public double KFractionInRoots;
	public double KFractionInAxes;
	public double KFractionInLeaves;
	public double leafAreaMax;
	public int leafUnfoldingDate;
	public int leafFullyExpandedDate;
	public int leafSenescenceDate;
	public double lightAvailability;
	public String soilIds;

	public PHPlantRecord(String line) throws Exception {
		super(ofType(line, "PLANT"));
	}

	public PHPlantSoilIds decodeSoilIds() throws Exception {
		List<Vertex2d> list = new ArrayList<>();
		// "-" leaves the list empty, so the resulting PHPlantSoilIds reports isEmpty.
		if (!soilIds.equals("-")) {
			for (String token : soilIds.split(",")) {
				String[] v = token.split(":");
				// Each comma-separated id:fraction pair becomes a Vertex2d, so 1:0.4,2:0.35 gives
				// (1, 0.4) and (2, 0.35); a pair without a colon throws
				// ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException.
				list.add(new Vertex2d(Integer.parseInt(v[0].trim()), Double.parseDouble(v[1].trim())));
			}
		}
		return new PHPlantSoilIds(plantId, speciesId, list);
	}

}
