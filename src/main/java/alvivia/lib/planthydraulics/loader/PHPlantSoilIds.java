/*
 * Maps each soil id of a plant to its root fraction, built from the pairs that
 * PHPlantRecord.decodeSoilIds reads, and answers lookups by soil id;
 * checkCoherenceWithBetaRootProfile validates the fractions when the beta root profile is off.
 */
package alvivia.lib.planthydraulics.loader;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jeeb.lib.util.Vertex2d;

/**
 * The soils a plant draws from directly (ECOS_MODE) with the fraction of its roots in each: x is
 * the soil id, y the root fraction. Empty in FULL_MODE, where roots link the plant to the soils.
 */
public class PHPlantSoilIds {

	private int plantId;
	private int speciesId;
	/**
	 * LinkedHashMap keeps the soil ids in input order for getSoilIds; a repeated id keeps its last
	 * fraction.
	 */
	private Map<Integer, Double> rootFractions = new LinkedHashMap<>();

	public PHPlantSoilIds(int plantId, int speciesId, Collection<Vertex2d> soilIdsRootFractions) {
		this.plantId = plantId;
		this.speciesId = speciesId;
		for (Vertex2d v : soilIdsRootFractions)
			rootFractions.put((int) v.x, v.y);
	}

	public boolean isEmpty() {
		return rootFractions.isEmpty();
	}

	public Collection<Integer> getSoilIds() {
		return rootFractions.keySet();
	}

	/**
	 * The plant's root fraction in the soil, 0 when the plant has none there.
	 */
	public double getRootFractionInVoxel(int soilId) {
		return rootFractions.getOrDefault(soilId, 0d);
	}

	/**
	 * Without the beta root profile, the root fractions come from these soil ids: there must be
	 * some, summing to more than 0 and at most 1.
	 */
	public void checkCoherenceWithBetaRootProfile(boolean betaRootProfileActivated) throws Exception {
		if (betaRootProfileActivated)
			return;
		double sum = 0;
		for (double f : rootFractions.values()) {
			sum += f;
		}
		// The 1E-6 margin lets rounded fractions such as 0.4 + 0.35 + 0.25 pass; an empty map sums
		// to 0 and fails.
		if (sum <= 0 || sum > 1 + 1E-6)
			throw new Exception("PHPlantSoilIds, plant " + plantId + " (species " + speciesId
					+ "): without the beta root profile, the root fractions in the soils must be given and sum to at most 1, found: "
					+ sum);
	}

}
