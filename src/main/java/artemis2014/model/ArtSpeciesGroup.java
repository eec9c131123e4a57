/*
 * Ties an Artemis-2014 species group to the species that stand for it in the volume, height,
 * harvest, carbon and biomass models. Each ArtSpGroupName constant converts its code strings to
 * the enums of those models when the enum class initializes. A group instance takes its id from a
 * species-to-group match and its name from the constant, and turns those model species into
 * 1-based indices. Static helpers copy a vegetation's matches and build the one-hot dummy vectors
 * from each vegetation's sorted group list.
 */
package artemis2014.model;

import alvivia.util.EnumProperty;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import canforservutility.predictor.biomass.lambert2005.Lambert2005Tree.Lambert2005Species;

import quebecmrnfutility.predictor.hdrelationships.generalhdrelation2009.Heightable2009Tree.Hd2009Species;
import quebecmrnfutility.predictor.thinners.betaharvestmodule.BetaHarvestableTree.BetaHarvestableSpecies;
import quebecmrnfutility.predictor.volumemodels.merchantablevolume.VolumableTree.VolSpecies;

import repicea.math.Matrix;
import repicea.simulation.species.REpiceaSpecies;

/**
 * The species group of a tree: its group id and name, and the species that stands for the group
 * in the volume, height, harvest, carbon and biomass models.
 */
public class ArtSpeciesGroup extends EnumProperty {

	/**
	 * The group names of Artemis-2014 (0_SpeciesGroups.csv) with the species standing for each
	 * group in the other models.
	 */
	public static enum ArtSpGroupName {
		SAB("SAB", "SAB", "SAB", REpiceaSpecies.Species.Abies_balsamea, Lambert2005Species.BalsamFir),
		/**
		 * The three codes pick the volume, height and harvest species, in that order: this group
		 * is EPN in volume and height and RES in harvest.
		 */
		EPX("EPN", "EPN", "RES", REpiceaSpecies.Species.Picea_mariana, Lambert2005Species.BlackSpruce),
		PIN("PIG", "PIG", "RES", REpiceaSpecies.Species.Pinus_banksiana, Lambert2005Species.JackPine),
		THO("THO", "THO", "RES", REpiceaSpecies.Species.Thuja_occidentalis, Lambert2005Species.EasternWhiteCedar),
		RES("PRU", "PRU", "RES", REpiceaSpecies.Species.Other_coniferous, Lambert2005Species.Softwood),
		BOP("BOP", "BOP", "BOP", REpiceaSpecies.Species.Betula_papyrifera, Lambert2005Species.WhiteBirch),
		BOJ("BOJ", "BOJ", "BOJ", REpiceaSpecies.Species.Betula_alleghaniensis, Lambert2005Species.YellowBirch),
		ERS("ERS", "ERS", "ERS", REpiceaSpecies.Species.Acer_saccharum, Lambert2005Species.SugarMaple),
		ERR("ERR", "ERR", "ERR", REpiceaSpecies.Species.Acer_rubrum, Lambert2005Species.RedMaple),
		HEG("HEG", "HEG", "HEG", REpiceaSpecies.Species.Fagus_grandifolia, Lambert2005Species.AmericanBeech),
		PEU("PET", "PET", "PEU", REpiceaSpecies.Species.Populus_tremuloides, Lambert2005Species.TremblingAspen),
		CHX("CHR", "CHR", "FEN", REpiceaSpecies.Species.Quercus_rubra, Lambert2005Species.RedOak),
		FEU("TIL", "TIL", "FEN", REpiceaSpecies.Species.Other_broadleaved, Lambert2005Species.Hardwood);

		private final VolSpecies volSpecies;
		private final Hd2009Species hdSpecies;
		private final BetaHarvestableSpecies harvestSpecies;
		private final REpiceaSpecies.Species catSpecies;
		private final Lambert2005Species lambertSpecies;

		ArtSpGroupName(String vol, String hd, String harvest, REpiceaSpecies.Species catSpecies, Lambert2005Species lambertSpecies) {
			// valueOf throws IllegalArgumentException for a code absent from the target enum,
			// which stops the whole enum from initializing.
			this.volSpecies = VolSpecies.valueOf(vol);
			this.hdSpecies = Hd2009Species.valueOf(hd);
			this.harvestSpecies = BetaHarvestableSpecies.valueOf(harvest);
			this.catSpecies = catSpecies;
			this.lambertSpecies = lambertSpecies;
		}
	}

	/**
	 * A line of 0_MatchSpeciesGroups.csv: the group of a species under a potential vegetation.
	 */
	public static class MatchElement {
		public final int m_iSpeciesGroup;

		public MatchElement(int speciesGroup) {
			this.m_iSpeciesGroup = speciesGroup;
		}
	}

	private final ArtSpGroupName groupName;

	public ArtSpeciesGroup(MatchElement matchElement, ArtSpGroupName groupName, EnumProperty specimen) {
		// The id comes from the match line and the name from the enum constant: a match of group 3
		// with EPX gives id 3 and name "EPX".
		super(matchElement.m_iSpeciesGroup, groupName.name(), specimen);
		this.groupName = groupName;
	}

	/** 1-based index of the group's species among the volume model's species. */
	public int getEssVol() {return groupName.volSpecies.ordinal() + 1;}

	/** 1-based index of the group's species among the height model's species. */
	public int getEssHD() {return groupName.hdSpecies.ordinal() + 1;}

	/** 1-based index of the group's species among the harvest model's species. */
	public int getEssPrel() {return groupName.harvestSpecies.ordinal() + 1;}

	public REpiceaSpecies.Species getCATSpecies() {return groupName.catSpecies;}

	public Lambert2005Species getLambert2005Species() {return groupName.lambertSpecies;}

	/**
	 * Returns the species-to-group matches of this vegetation, by species id (empty when the
	 * vegetation has none).
	 */
	public static Map<Integer, MatchElement> createIndexRelations(int vegPot, Map<Integer, TreeMap<Integer, MatchElement>> speciesToGroupsMap) {
		// A new TreeMap, so adding to or removing from the result leaves the loaded map untouched;
		// the MatchElement objects themselves are shared.
		Map<Integer, MatchElement> relations = new TreeMap<Integer, MatchElement>();
		if (speciesToGroupsMap.containsKey(vegPot)) {
			relations.putAll(speciesToGroupsMap.get(vegPot));
		}
		return relations;
	}

	/**
	 * For each vegetation, a dummy row vector per group: 1 at the group's position in the
	 * vegetation's group list, 0 elsewhere.
	 */
	public static Map<Integer, Map<Integer, Matrix>> generateSpeciesGroupDummy(Map<Integer, List<Integer>> vIndexEssGroup) {
		Map<Integer, Map<Integer, Matrix>> dummies = new TreeMap<Integer, Map<Integer, Matrix>>();
		for (Integer vegPot : vIndexEssGroup.keySet()) {
			List<Integer> groups = vIndexEssGroup.get(vegPot);
			Map<Integer, Matrix> byGroup = new TreeMap<Integer, Matrix>();
			for (int i = 0; i < groups.size(); i++) {
				// Each group gets its own matrix; for groups [2, 5, 7], group 5 gets [0, 1, 0], a
				// position set by the ascending order built in ArtFileLoader.
				Matrix dummy = new Matrix(1, groups.size());
				dummy.setValueAt(0, i, 1d);
				byGroup.put(groups.get(i), dummy);
			}
			dummies.put(vegPot, byGroup);
		}
		return dummies;
	}

}
