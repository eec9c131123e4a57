/*
 * Groups the soil layers and plants of one spatial cell. It keeps a full plant list and a separate
 * list of living plants, so removing a dead plant leaves the full list intact. The footprint comes
 * from the first soil, and leaf area sums only living plants.
 */
package alvivia.lib.planthydraulics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PHPixel {
	private int id;
	private List<PHSoil> soils;
	private List<PHPlant> plants;
	private List<PHPlant> alivePlants;

	public PHPixel(int id) {
		this.id = id;
		soils = new ArrayList<>();
		plants = new ArrayList<>();
		alivePlants = new ArrayList<>();
	}

	public int getId() {
		return id;
	}

	/**
	 * Uses the first soil in list order, so all soils of a pixel are expected to share one
	 * footprint. Throws when no soil has been added.
	 */
	public double getFootPrint_m2() {
		if (soils == null || soils.isEmpty()) {
			throw new RuntimeException("PHPixel.getFootPrint_m2 (): error, could not find any PHSoil in pixel: " + id);
		}
		return soils.get(0).getFootPrint_m2();
	}


	public double getLeafArea() {
		double leafAreaTotal = 0;
		for(PHPlant plant : alivePlants) {
			leafAreaTotal += plant.getLeafArea();
		}
		return leafAreaTotal;
	}

	/**
	 * Also sets the soil's back-reference, which PHSite.addSoil reads to register this pixel.
	 */
	public void addSoil(PHSoil soil) {
		soils.add(soil);
		soil.setPixel(this);
	}

	public void addPlant(PHPlant plant) {
		plants.add(plant);
		alivePlants.add(plant);
	}

	/**
	 * Sorts the internal list in place by rank, putting the top soil first, and returns that list
	 * rather than a copy.
	 */
	public List<PHSoil> getSoils() {
		Collections.sort(soils);
		return soils;
	}
	public List<PHPlant> getPlants() {
		return new ArrayList<>(plants);
	}

	public List<PHPlant> getAlivePlants(){
		return new ArrayList<>(alivePlants);
	}

	/**
	 * Only the living list shrinks; getPlants still returns the removed plant.
	 */
	public void removeAlivePlant(PHPlant p) {
		if(alivePlants == null) {
			return;
		}
		alivePlants.remove(p);
	}
	@Override
	public String toString() {
		return "PHPixel, id: " + id + ", #soils: " + soils.size() + ", #plants: " + plants.size() + ", #alivePlants: " + alivePlants.size();
	}

}
