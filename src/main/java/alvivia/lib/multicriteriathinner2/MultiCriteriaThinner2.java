/*
 * Picks the trees with one greedy select routine, once for each stage: each run fills one public
 * result list and score map, and later stages draw their candidates from what earlier stages left.
 * The scoring lambdas combine Criterion fields whose shared state (distance matrix, species
 * counts) is set at the start of apply, so they only make sense during apply. The results are
 * replaced at every apply. With the cut, the concerned trees shrink, so a following apply works on
 * the trees that are left.
 */
package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.SpatializedTree;
import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.util.Translator;
import samsara2.model.Samsa2Tree;

/**
 * Multi criteria thinner: an intervener choosing in four stages the trees of a stand to keep and
 * to cut. Stage 0 picks retention trees, never cut; stage 1 focal trees among the others; stage 2
 * cuts basal area toward a final G, within a maximum percentage of G, split between harvest (2a)
 * and thinning (2b); stage 3 takes a percentage of the recent dead trees. Each stage ranks its
 * candidates by a score: the weight of their species plus, for each criterion, its weight times
 * the tree's value rescaled to [0, 1] over the candidates left. A criterion counts only for the
 * trees that implement its interface, distances only for spatialized trees. The parameters are
 * the public fields, set by the dialog or from a parameter file (same names).
 */
public class MultiCriteriaThinner2 {

	static {
		// The labels of the thinner and its dialog, registered before any is read
		Translator.addBundle("alvivia/lib/multicriteriathinner2/MultiCriteriaThinner2");
	}

	// Parameters
	public double stage0_nbRetentionTreesHa;
	/**
	 * Each weight multiplies the rescaled value as is, so a negative weight favours low values and
	 * 0 skips the criterion.
	 */
	public double stage0_distanceToClosestRetentionWeight;
	public double stage0_dbhWeight;
	public double stage0_tremWeight;
	public double stage0_ecologicalScoreWeight;
	public double stage0_speciesRarityWeight;
	public double stage0_valueWeight;
	public double stage0_randomWeight;

	/**
	 * The per-hectare count becomes a tree count by rounding over the scene area: 10/ha on 0.25 ha
	 * gives round(2.5) = 3.
	 */
	public double stage1_nbFocalTreesHa;
	public double stage1_distanceToClosestFocalWeight;
	public double stage1_dbhWeight;
	public double stage1_tremWeight;
	public double stage1_ecologicalScoreWeight;
	public double stage1_speciesRarityWeight;
	public double stage1_volumeLueWeight;
	public double stage1_valueWeight;
	public double stage1_valueLueWeight;
	public double stage1_valueIncrementRateWeight;
	public double stage1_saplingDensityAroundWeight;
	public double stage1_slendernessWeight;
	public double stage1_crownRatioWeight;
	public double stage1_randomWeight;

	/**
	 * When false, focal trees are dropped from the stage 2 candidates; retention trees are never
	 * candidates there.
	 */
	public boolean stage2_cutFocalTrees;
	/**
	 * Caps the cut at this share of the current G; with the default of 100, only stage2_finalG
	 * limits it.
	 */
	public double stage2_maxPercentageOfGCut = 100;
	public double stage2_finalG; // m2/ha
	/**
	 * This share of the cut goes to thinning (2b) and the rest to harvest (2a).
	 */
	public double stage2_percentageOfThinningInGCut = 25;

	public double stage2a_matureWeight;
	public double stage2a_dbhWeight;
	public double stage2a_tremWeight;
	public double stage2a_ecologicalScoreWeight;
	public double stage2a_speciesRarityWeight;
	public double stage2a_volumeLueWeight;
	public double stage2a_valueWeight;
	public double stage2a_valueLueWeight;
	public double stage2a_valueIncrementRateWeight;
	public double stage2a_volumeRelativeIncrementWeight;
	public double stage2a_saplingDensityAroundWeight;
	public double stage2a_distanceToClosestHarvestWeight;
	public double stage2a_randomWeight;

	public double stage2b_distanceToClosestFocalWeight;
	public double stage2b_dbhWeight;
	public double stage2b_tremWeight;
	public double stage2b_ecologicalScoreWeight;
	public double stage2b_speciesRarityWeight;
	public double stage2b_volumeLueWeight;
	public double stage2b_valueWeight;
	public double stage2b_valueLueWeight;
	public double stage2b_valueIncrementRateWeight;
	public double stage2b_saplingDensityAroundWeight;
	public double stage2b_distanceToClosestCutWeight;
	public double stage2b_distanceToClosestHarvestWeight;
	public double stage2b_randomWeight;

	/**
	 * Turned into a count by rounding over the recent dead candidates.
	 */
	public double stage3_percentageOfRecentDeadToBeHarvested;

	// key: species name
	public Map<String, Double> stage0_speciesWeights;
	public Map<String, Double> stage1_speciesWeights;
	public Map<String, Double> stage2a_speciesWeights;
	/**
	 * A species mapped to 0 or missing gets no maturity value, so the mature criterion skips its
	 * trees.
	 */
	public Map<String, Double> stage2a_speciesMatureDbh; // cm
	public Map<String, Double> stage2b_speciesWeights;

	public TreeList scene;
	/**
	 * The thinner's own copy; an apply with the cut removes the cut trees from it.
	 */
	public List<Tree> concernedTrees;
	public Set<String> speciesNames;

	// Results of apply
	public List<Tree> retentionTrees = new ArrayList<Tree>();
	public List<Tree> focalTrees = new ArrayList<Tree>();
	public List<Tree> harvestTrees = new ArrayList<Tree>();
	public List<Tree> thinningTrees = new ArrayList<Tree>();
	public List<DecayingTree> recentDeadToBeCut = new ArrayList<DecayingTree>();
	// key: tree id, value: the tree's score when it was chosen
	public Map<Integer, Double> retentionScoreMap = new HashMap<Integer, Double>();
	public Map<Integer, Double> focalScoreMap = new HashMap<Integer, Double>();
	public Map<Integer, Double> harvestScoreMap = new HashMap<Integer, Double>();
	public Map<Integer, Double> thinningScoreMap = new HashMap<Integer, Double>();

	/**
	 * Unseeded, so the random criterion differs from run to run, even on the same stand.
	 */
	private Random random = new Random();
	private DistanceMatrix distanceMatrix; // null unless the trees are spatialized
	/**
	 * Trees per species name, with a null key for trees without one; recounted at each apply and
	 * read by speciesRarity.
	 */
	private Map<String, Integer> speciesCounts;

	/** A value of a tree for a criterion, null if the criterion does not apply to it. */
	private interface Criterion {
		Double value(Tree t) throws Exception;
	}

	/** The scores of the candidates left. */
	private interface Scorer {
		/**
		 * select calls it again at every pick, so scores follow the candidates left and the trees
		 * chosen so far.
		 */
		Map<Tree, Double> score(List<Tree> candidates) throws Exception;
	}

	private final Criterion dbh = t -> t.getDbh();
	private final Criterion trem = t -> t instanceof HasDendroHabitat ? (double) ((HasDendroHabitat) t)
			.getNumberOfDendroHabitats() : null;
	private final Criterion ecologicalScore = t -> t instanceof HasEcologicalScore ? (double) ((HasEcologicalScore) t)
			.getEcologicalScore() : null;
	/**
	 * Rarer species score higher: 15 beech out of 60 concerned trees gives 1 - 15/60 = 0.75.
	 */
	private final Criterion speciesRarity = t -> t instanceof HasSpeciesMap ? 1d - speciesCounts.get(speciesName(t))
			/ (double) concernedTrees.size() : null;
	private final Criterion value = t -> t instanceof HasMarketValue ? ((HasMarketValue) t).getMarketValue() : null;
	private final Criterion volumeLue = t -> t instanceof HasVolumeLUE ? ((HasVolumeLUE) t)
			.getVolumeLightUseEfficiency_cm3GJ() : null;
	private final Criterion valueLue = t -> t instanceof HasMarketLUE ? ((HasMarketLUE) t)
			.getMarketValueLightUseEfficiency_euroGJ() : null;
	private final Criterion valueIncrementRate = t -> t instanceof HasIncrementRate ? ((HasIncrementRate) t)
			.getValueIncrementRate() : null;
	private final Criterion volumeRelativeIncrement = t -> t instanceof HasVolumeIncrement ? ((HasVolumeIncrement) t)
			.getVolumeRelativeIncrement() : null;
	/**
	 * Needs both interfaces; the tree is asked about the density at its own coordinates.
	 */
	private final Criterion saplingDensityAround = t -> t instanceof HasSaplingsAround && t instanceof SpatializedTree
			? (double) ((HasSaplingsAround) t).getSaplingsAroundDensity(((SpatializedTree) t).getX(),
					((SpatializedTree) t).getY()) : null;
	private final Criterion slenderness = t -> t instanceof HasSlenderness ? ((HasSlenderness) t).getSlenderness() : null;
	private final Criterion crownRatio = t -> t instanceof HasCrownRatio ? ((HasCrownRatio) t).getCrownRatio() : null;
	/**
	 * The tree's dbh over its species' mature dbh: 45 cm with a mature dbh of 60 gives 0.75, and
	 * the value exceeds 1 past maturity.
	 */
	private final Criterion mature = t -> {
		Double matureDbh = stage2a_speciesMatureDbh.get(speciesName(t));
		return matureDbh != null && matureDbh > 0 ? t.getDbh() / matureDbh : null;
	};
	/**
	 * A new draw at every call, so this part of the score is reshuffled at each scoring round.
	 */
	private final Criterion randomValue = t -> random.nextDouble();

	/**
	 * The thinner of the given trees of the scene. Every species found gets a weight of 0 and a
	 * mature dbh of 0 (maturity not counted).
	 */
	public MultiCriteriaThinner2(TreeList scene, Collection<? extends Tree> concernedTrees) {
		this.scene = scene;
		// The copy lets apply remove cut trees without touching the caller's collection.
		this.concernedTrees = new ArrayList<Tree>(concernedTrees);
		// Sorted and without duplicates; trees without a species name are left out.
		speciesNames = new TreeSet<String>();
		for (Tree t : concernedTrees) {
			if (speciesName(t) != null) {
				speciesNames.add(speciesName(t));
			}
		}
		// Each stage gets its own map, so a weight set for one stage never changes another.
		stage0_speciesWeights = newSpeciesMap();
		stage1_speciesWeights = newSpeciesMap();
		stage2a_speciesWeights = newSpeciesMap();
		stage2a_speciesMatureDbh = newSpeciesMap();
		stage2b_speciesWeights = newSpeciesMap();
	}

	private Map<String, Double> newSpeciesMap() {
		Map<String, Double> map = new HashMap<String, Double>();
		for (String name : speciesNames) {
			map.put(name, 0d);
		}
		return map;
	}

	/** The species name of a tree, null if its model gives none. */
	private static String speciesName(Tree t) {
		// Only Samsa2Tree gives a name; all other trees share the null name, so they get no
		// species weight or maturity.
		return t instanceof Samsa2Tree ? ((Samsa2Tree) t).getSpeciesName() : null;
	}

	public String getName() {
		return Translator.swap("MultiCriteriaThinner2.name");
	}

	public List<Tree> getConcernedTrees() {
		return concernedTrees;
	}

	/** True if there are concerned trees and all are spatialized. */
	public boolean isHasSpatializedTrees() {
		for (Tree t : concernedTrees) {
			if (!(t instanceof SpatializedTree)) {
				return false;
			}
		}
		return !concernedTrees.isEmpty();
	}

	/** Basal area of the trees, m2/ha of the scene. */
	public double getGha(List<Tree> trees) {
		// A single 40 cm tree on 0.25 ha gives 0.1257 / 0.25 = 0.503 m2/ha; an empty list gives 0.
		double g = 0;
		for (Tree t : trees) {
			g += basalArea(t);
		}
		return g / getAreaHa();
	}

	private double getAreaHa() {
		// A 50 m x 50 m scene covers 2500 m2, which is 0.25 ha.
		return scene.getXSize() * scene.getYSize() / 10000d;
	}

	private static double basalArea(Tree t) {
		// 40 cm gives a 0.2 m radius and PI * 0.04 = 0.1257 m2.
		return Math.PI * Math.pow(t.getDbh() / 200d, 2); // dbh cm -> radius m
	}

	/**
	 * Runs the four stages and fills the tree lists and score maps. If actuallyDoTheCut, the
	 * harvest and thinning trees are removed from the scene and the chosen recent dead trees are
	 * handed to the scene.
	 */
	public void apply(boolean actuallyDoTheCut) throws Exception {
		// The lists are new at each call because select counts chosen.size() toward n, so chosen
		// must start empty.
		retentionTrees = new ArrayList<Tree>();
		focalTrees = new ArrayList<Tree>();
		harvestTrees = new ArrayList<Tree>();
		thinningTrees = new ArrayList<Tree>();
		recentDeadToBeCut = new ArrayList<DecayingTree>();
		retentionScoreMap = new HashMap<Integer, Double>();
		focalScoreMap = new HashMap<Integer, Double>();
		harvestScoreMap = new HashMap<Integer, Double>();
		thinningScoreMap = new HashMap<Integer, Double>();

		// Built once per apply and read by every distance criterion; when null, no distance
		// criterion has values.
		distanceMatrix = isHasSpatializedTrees() ? new DistanceMatrix(concernedTrees, scene.getXSize(),
				scene.getYSize()) : null;
		speciesCounts = new HashMap<String, Integer>();
		for (Tree t : concernedTrees) {
			speciesCounts.merge(speciesName(t), 1, Integer::sum);
		}
		// Turns per-hectare targets into tree counts and into m2 on the plot.
		double areaHa = getAreaHa();

		// Stage 0: retention trees
		select(concernedTrees, (int) Math.round(stage0_nbRetentionTreesHa * areaHa), Double.MAX_VALUE,
				retentionTrees, retentionScoreMap, c -> {
					// Runs at each round and reads retentionTrees, the list select is filling, so
					// distances are measured from the retention trees chosen so far;
					// Double.MAX_VALUE as maxG leaves the count as the only limit.
					Map<Tree, Double> s = speciesScores(c, stage0_speciesWeights);
					add(s, c, stage0_distanceToClosestRetentionWeight, distanceTo(retentionTrees));
					add(s, c, stage0_dbhWeight, dbh);
					add(s, c, stage0_tremWeight, trem);
					add(s, c, stage0_ecologicalScoreWeight, ecologicalScore);
					add(s, c, stage0_speciesRarityWeight, speciesRarity);
					add(s, c, stage0_valueWeight, value);
					add(s, c, stage0_randomWeight, randomValue);
					return s;
				});

		// Stage 1: focal trees
		List<Tree> candidates = new ArrayList<Tree>(concernedTrees);
		// Retention trees can't become focal trees, and since this list carries on into stage 2,
		// they are never cut.
		candidates.removeAll(retentionTrees);
		select(candidates, (int) Math.round(stage1_nbFocalTreesHa * areaHa), Double.MAX_VALUE, focalTrees,
				focalScoreMap, c -> {
					Map<Tree, Double> s = speciesScores(c, stage1_speciesWeights);
					// Pushes focal picks toward, or with a negative weight away from, the focal
					// trees already chosen.
					add(s, c, stage1_distanceToClosestFocalWeight, distanceTo(focalTrees));
					add(s, c, stage1_dbhWeight, dbh);
					add(s, c, stage1_tremWeight, trem);
					add(s, c, stage1_ecologicalScoreWeight, ecologicalScore);
					add(s, c, stage1_speciesRarityWeight, speciesRarity);
					add(s, c, stage1_volumeLueWeight, volumeLue);
					add(s, c, stage1_valueWeight, value);
					add(s, c, stage1_valueLueWeight, valueLue);
					add(s, c, stage1_valueIncrementRateWeight, valueIncrementRate);
					add(s, c, stage1_saplingDensityAroundWeight, saplingDensityAround);
					add(s, c, stage1_slendernessWeight, slenderness);
					add(s, c, stage1_crownRatioWeight, crownRatio);
					add(s, c, stage1_randomWeight, randomValue);
					return s;
				});

		// Stage 2: the basal area to cut, m2/ha, then harvest (2a) and thinning (2b) trees
		double gHa = getGha(concernedTrees);
		// With gHa 30, finalG 20 and a 25 % cap: min(10, 7.5) = 7.5. A finalG above gHa gives a
		// negative value clamped to 0, so no tree of positive dbh fits.
		double cutGha = Math.max(0, Math.min(gHa - stage2_finalG, gHa * stage2_maxPercentageOfGCut / 100));
		// 25 % of 7.5 gives 1.875 m2/ha of thinning, which leaves 5.625 for harvest.
		double thinningGha = cutGha * stage2_percentageOfThinningInGCut / 100;
		if (!stage2_cutFocalTrees) {
			candidates.removeAll(focalTrees);
		}
		// Integer.MAX_VALUE leaves basal area as the only limit; the harvest share in m2 on the
		// plot is 5.625 x 0.25 = 1.406.
		select(candidates, Integer.MAX_VALUE, (cutGha - thinningGha) * areaHa, harvestTrees, harvestScoreMap, c -> {
			Map<Tree, Double> s = speciesScores(c, stage2a_speciesWeights);
			add(s, c, stage2a_matureWeight, mature);
			add(s, c, stage2a_dbhWeight, dbh);
			add(s, c, stage2a_tremWeight, trem);
			add(s, c, stage2a_ecologicalScoreWeight, ecologicalScore);
			add(s, c, stage2a_speciesRarityWeight, speciesRarity);
			add(s, c, stage2a_volumeLueWeight, volumeLue);
			add(s, c, stage2a_valueWeight, value);
			add(s, c, stage2a_valueLueWeight, valueLue);
			add(s, c, stage2a_valueIncrementRateWeight, valueIncrementRate);
			add(s, c, stage2a_volumeRelativeIncrementWeight, volumeRelativeIncrement);
			add(s, c, stage2a_saplingDensityAroundWeight, saplingDensityAround);
			add(s, c, stage2a_distanceToClosestHarvestWeight, distanceTo(harvestTrees));
			add(s, c, stage2a_randomWeight, randomValue);
			return s;
		});
		// A harvest tree can't also be a thinning tree; harvest basal area left unused does not
		// pass to thinning.
		candidates.removeAll(harvestTrees);
		// With the example numbers, thinning may take up to 1.875 x 0.25 = 0.469 m2.
		select(candidates, Integer.MAX_VALUE, thinningGha * areaHa, thinningTrees, thinningScoreMap, c -> {
			Map<Tree, Double> s = speciesScores(c, stage2b_speciesWeights);
			add(s, c, stage2b_distanceToClosestFocalWeight, distanceTo(focalTrees));
			add(s, c, stage2b_dbhWeight, dbh);
			add(s, c, stage2b_tremWeight, trem);
			add(s, c, stage2b_ecologicalScoreWeight, ecologicalScore);
			add(s, c, stage2b_speciesRarityWeight, speciesRarity);
			add(s, c, stage2b_volumeLueWeight, volumeLue);
			add(s, c, stage2b_valueWeight, value);
			add(s, c, stage2b_valueLueWeight, valueLue);
			add(s, c, stage2b_valueIncrementRateWeight, valueIncrementRate);
			add(s, c, stage2b_saplingDensityAroundWeight, saplingDensityAround);
			// The harvest trees are fixed by now, while the thinning trees grow with each pick.
			add(s, c, stage2b_distanceToClosestCutWeight, distanceTo(harvestTrees, thinningTrees));
			add(s, c, stage2b_distanceToClosestHarvestWeight, distanceTo(harvestTrees));
			add(s, c, stage2b_randomWeight, randomValue);
			return s;
		});

		// Stage 3: the given percentage of the recent dead candidates, the biggest first
		if (scene instanceof HasDecayingTrees) {
			// A copy, so sorting it leaves the scene's own list order unchanged.
			List<DecayingTree> dead = new ArrayList<DecayingTree>(
					((HasDecayingTrees) scene).getRecentDeadCandidatesForThinning());
			dead.sort(Comparator.comparingDouble(DecayingTree::getDbh).reversed());
			// With 6 dead trees at 50 %, round(3.0) = 3, so the three biggest are taken.
			recentDeadToBeCut.addAll(dead.subList(0,
					(int) Math.round(dead.size() * stage3_percentageOfRecentDeadToBeHarvested / 100)));
		}

		// Without the cut, apply only fills the results and the scene is unchanged.
		if (actuallyDoTheCut) {
			List<Tree> cut = new ArrayList<Tree>(harvestTrees);
			cut.addAll(thinningTrees);
			for (Tree t : cut) {
				// Removal is by id.
				scene.removeTree(t);
			}
			// Retention and focal trees stay concerned; the next apply starts from the remaining
			// trees.
			concernedTrees.removeAll(cut);
			// The list is non-empty only when stage 3 ran, so the scene implements
			// HasDecayingTrees and the cast holds.
			if (!recentDeadToBeCut.isEmpty()) {
				((HasDecayingTrees) scene).processRecentDeadToBeCut(recentDeadToBeCut);
			}
		}
	}

	/**
	 * Adds to chosen, one by one, the candidate of best score (scores computed again after each
	 * choice) whose basal area (m2) still fits under maxG, until n trees are chosen or none fits.
	 */
	private void select(List<Tree> candidates, int n, double maxG, List<Tree> chosen, Map<Integer, Double> scoreMap,
			Scorer scorer) throws Exception {
		// A working copy, so the caller's candidate list is untouched; apply removes the chosen
		// trees itself afterwards.
		List<Tree> left = new ArrayList<Tree>(candidates);
		// Basal area chosen so far, in m2 on the plot, the same unit as maxG.
		double g = 0;
		// An n of 0 or below chooses nothing.
		while (chosen.size() < n && !left.isEmpty()) {
			Map<Tree, Double> scores = scorer.score(left);
			Tree best = null;
			for (Tree t : left) {
				// A tree too big to fit is skipped, so a smaller tree with a lower score can still
				// be chosen; on equal scores the first one in list order wins.
				if (g + basalArea(t) <= maxG && (best == null || scores.get(t) > scores.get(best))) {
					best = t;
				}
			}
			// Stops when nothing fits, even if fewer than n trees are chosen.
			if (best == null) {
				break;
			}
			chosen.add(best);
			left.remove(best);
			g += basalArea(best);
			// Records the score from the round the tree was chosen, not a final score.
			scoreMap.put(best.getId(), scores.get(best));
		}
	}

	/** Starts the scores with the weight of each tree's species (0 if none). */
	private static Map<Tree, Double> speciesScores(List<Tree> trees, Map<String, Double> speciesWeights) {
		Map<Tree, Double> scores = new HashMap<Tree, Double>();
		for (Tree t : trees) {
			// A species missing from the map, or a tree without a name, starts at 0.
			Double w = speciesWeights.get(speciesName(t));
			scores.put(t, w == null ? 0d : w);
		}
		return scores;
	}

	/**
	 * Adds weight * the criterion's value rescaled to [0, 1] over the trees it applies to (a value
	 * shared by all of them adds nothing).
	 */
	private static void add(Map<Tree, Double> scores, List<Tree> trees, double weight, Criterion criterion)
			throws Exception {
		// With a weight of 0 the criterion is not evaluated, so no random draws are used either.
		if (weight == 0) {
			return;
		}
		Map<Tree, Double> values = new HashMap<Tree, Double>();
		for (Tree t : trees) {
			Double v = criterion.value(t);
			if (v != null) {
				values.put(t, v);
			}
		}
		if (values.isEmpty()) {
			return;
		}
		double min = Collections.min(values.values());
		double max = Collections.max(values.values());
		// Dbh values 20, 30 and 60 with weight 2 add 0, 0.5 and 2; trees without a value get
		// nothing from this criterion.
		if (max > min) {
			for (Map.Entry<Tree, Double> e : values.entrySet()) {
				scores.merge(e.getKey(), weight * (e.getValue() - min) / (max - min), Double::sum);
			}
		}
	}

	/** Toric distance (m) from a tree to the closest tree of the groups; none while they are empty. */
	@SafeVarargs
	private final Criterion distanceTo(List<Tree>... groups) {
		// Reads distanceMatrix when it is called, not when it is built, so a criterion made in
		// apply sees that apply's matrix.
		return t -> {
			if (distanceMatrix == null) {
				return null;
			}
			// The groups are gathered again at each call, so trees added to them since then are
			// included.
			List<Tree> targets = new ArrayList<Tree>();
			for (List<Tree> group : groups) {
				targets.addAll(group);
			}
			return distanceMatrix.getMinDistance(Collections.singletonList(t), targets).get(t);
		};
	}

	/**
	 * Opens the thinner's dialog on this stand, the way the platform does before it applies the
	 * thinner; returns true when the user validated it, its parameters then set in this thinner.
	 */
	public boolean initGUI() throws Exception {
		// the dialog is modal: its constructor returns when the user closed it
		MultiCriteriaThinner2Dialog dlg = new MultiCriteriaThinner2Dialog(this);
		boolean valid = dlg.isValidDialog();
		dlg.dispose();
		return valid;
	}

}
