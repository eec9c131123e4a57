/*
 * Holds site-wide settings and indexes plants, soils and pixels by id. Soils must be added before
 * plants: addSoil registers the soil's pixel, and addPlant looks that pixel up by the plant's
 * pixel id and adds the plant to it. A living-plant list is kept both here and in each pixel, and
 * removeAlivePlant updates both. checkSite validates every registered plant and logs the resulting
 * leaf area index.
 */
package alvivia.lib.planthydraulics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.Log;
import jeeb.lib.util.TicketDispenser;

public class PHSite {

	private double latitude;
	private double longitude;
	private int timeZone;
	private double siteFootPrint_m2;

	public double microClimateStandVCI;

	
	private Map<Integer, PHPlant> plantMap;
	private Map<Integer, PHSoil> soilMap;
	private Map<Integer, PHPixel> pixelMap;
	private List<PHPlant> alivePlants;
	
	private TicketDispenser plantIdDispenser;
	private boolean forcepsSureauMode;
	private double gSoilMax;
	private double storageCapacity;
	

	public PHSite(double latitude, double longitude, int timeZone, double siteFootPrint_m2, double microClimateStandVCI, double gSoilMax, double storageCapacity)
			throws Exception {

		this.latitude = latitude;
		this.longitude = longitude;
		this.timeZone = timeZone;

		// The fields are assigned before this check, but the constructor throws for any offset
		// outside [-11, 12], so no object escapes with a bad value.
		if (timeZone < -11 || timeZone > 12) {
			throw new Exception("PHSite, wrong timeZone: " + timeZone + ", expected in [-11, 12]");
		}

		
		this.siteFootPrint_m2 = siteFootPrint_m2;
		this.microClimateStandVCI = microClimateStandVCI;
		
		this.gSoilMax = gSoilMax;
		this.storageCapacity = storageCapacity;

		plantMap = new HashMap<>();
		soilMap = new HashMap<>();
		pixelMap = new HashMap<>();
		alivePlants = new ArrayList<>();
		
		plantIdDispenser = new TicketDispenser();
	}

	/**
	 * Only plants already in plantMap are switched; the flag is not passed on to plants added
	 * later by addPlant.
	 */
	public void setForcepsSureauMode() {
		this.forcepsSureauMode = true;
		for (PHPlant p : plantMap.values()) {
			p.setForcepsSureauMode();
		}
	}

	/**
	 * An id of zero or below is replaced by the next dispenser ticket. If the plant's pixel id is
	 * not registered, pixelMap.get returns null and the call on it throws a NullPointerException.
	 */
	public void addPlant(PHPlant p) {
		if (p.getId() <= 0) {
			p.setId(plantIdDispenser.next());
		}
		plantMap.put(p.getId(), p);
		alivePlants.add(p);
		PHPixel pixel = pixelMap.get(p.getPixelId());
		pixel.addPlant(p);
	}

	/**
	 * The soil's pixel must already be set, normally by PHPixel.addSoil. addPixel ignores a
	 * repeated pixel id, so the first pixel object registered for an id is kept.
	 */
	public void addSoil(PHSoil soil) {
		soilMap.put(soil.getId(), soil);
		addPixel(soil.getPixel());
	}

	/**
	 * Throws as soon as a plant lacks a trunk, a PHLeaf cell or a PHSoil cell. Leaf area is summed
	 * over all plants, dead or alive, and divided by the footprint for the logged ratio. For
	 * example, 30 m2 of leaves on a 10 m2 site logs 3.
	 */
	public void checkSite() throws Exception {

		double sumLeafArea = 0;

		for (PHPlant p : plantMap.values()) {

			int cptLeaf = 0;
			int cptSoil = 0;
			for (PHCell cell : p.getCellList()) {
				if (cell instanceof PHLeaf) {
					cptLeaf++;
					PHLeaf leaf = (PHLeaf) cell;
					sumLeafArea += leaf.getSymplasm().area;
				}
				if (cell instanceof PHSoil) {
					cptSoil++;
				}
			}
			if (p.getTrunk() == null || cptLeaf == 0 || cptSoil == 0) {
				throw new Exception("PHSite.checkPlants (), error for PHPlant: " + p.getId()
						+ ", each PHPlant must have a trunk and at least a PHLeaf and a PHSoil");
			}
		}
		

		double ratio = sumLeafArea / siteFootPrint_m2;
		Log.println("PHSite.checkPlants (), sumLeafArea: " + sumLeafArea + ", siteFootPrint_m2: " + siteFootPrint_m2 + ", lai: "
				+ ratio);


	}

	
	public double getLeafArea() {
		double leafAreaTotal = 0;
		for(PHPlant plant : alivePlants) {
			leafAreaTotal += plant.getLeafArea();
		}
		return leafAreaTotal;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public double getSiteFootPrint_m2() {
		return siteFootPrint_m2;
	}

	public double getMicroClimateStandVCI() {
		return microClimateStandVCI;
	}

	public double getGSoilMax() {
		return this.gSoilMax;
	}

	public double getStorageCapacity() {
		return storageCapacity;
	}

	public void addPixel(PHPixel pixel) {
		if (pixelMap.containsKey(pixel.getId())) {
			return;
		}
		pixelMap.put(pixel.getId(), pixel);
	}

	/**
	 * Returns the map's live values view, not a copy.
	 */
	public Collection<PHPixel> getPixels() {
		return pixelMap.values();
	}
	

	public PHPixel getPixel(int id) {
		return pixelMap.get(id);
	}

	public List<PHPlant> getPlants() {
		return new ArrayList<>(plantMap.values());
	}
	
	public List<PHPlant> getAlivePlants(){
		return new ArrayList<>(alivePlants);
	}

	public void removeAlivePlant(PHPlant p) {
		if(alivePlants == null) {
			return;
		}
		alivePlants.remove(p);
		// Scans every pixel instead of looking up the plant's own pixel. Each getAlivePlants call
		// builds a fresh copy of the list.
		for(PHPixel pixel  : getPixels()) {
			if(pixel.getAlivePlants().contains(p)) {
				pixel.removeAlivePlant(p);
			}
		}
	}

	public PHPlant getPlant(int id) {
		return plantMap.get(id);
	}

	public Collection<PHSoil> getSoils() {
		return soilMap.values();
	}

	public PHSoil getSoil(int id) {
		return soilMap.get(id);
	}

}
