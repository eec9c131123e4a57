/*
 * Runs MultiCriteriaThinner2 on the driver's 60-tree stand and checks its retention, focal,
 * harvest and thinning groups. Each test sets stage weights and limits directly on the thinner's
 * fields and calls apply. With false, apply computes the groups and leaves the stand's trees; with
 * true, it also removes the cut ones. Basal area checks allow one tree's G of margin per group,
 * since trees are cut whole.
 */
package alvivia.lib.multicriteriathinner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeeb.lib.util.Vertex3d;

import org.junit.Test;

import samsara2.model.Samsa2Tree;

public class MultiCriteriaThinner2Test {

	/**
	 * A relative path, so the tests must run from the project root.
	 */
	private static final String EXAMPLE = "src/main/resources/alvivia/lib/multicriteriathinner2/exampleThinnerParameters.txt";

	private MultiCriteriaThinner2Driver.Stand stand = MultiCriteriaThinner2Driver.makeStand();
	private MultiCriteriaThinner2 thinner = new MultiCriteriaThinner2(stand, stand.getTrees());

	private double g(List<Tree> trees) {
		return thinner.getGha(trees);
	}

	/**
	 * The largest basal area per ha of a single concerned tree, used as the margin since the cut
	 * stops at whole trees.
	 */
	private double biggestTreeGha() {
		double max = 0;
		for (Tree t : thinner.getConcernedTrees())
			max = Math.max(max, g(Collections.singletonList(t)));
		return max;
	}

	@Test
	public void exampleParametersThinTheDriverStand() throws Exception {
		MultiCriteriaThinner2ParameterLoader loader = new MultiCriteriaThinner2ParameterLoader();
		loader.load(EXAMPLE);
		MultiCriteriaThinner2Driver.setParameters(thinner, loader);
		double gBefore = g(thinner.getConcernedTrees());

		thinner.apply(false);
		// apply(false) leaves all 60 trees in the stand.
		assertEquals(60, stand.getTrees().size());
		assertEquals(6, stand.getRecentDeadCandidatesForThinning().size());

		thinner.apply(true);
		assertEquals(2, thinner.retentionTrees.size());
		assertEquals(10, thinner.focalTrees.size());
		assertFalse(thinner.harvestTrees.isEmpty());
		assertFalse(thinner.thinningTrees.isEmpty());
		List<Tree> cut = new ArrayList<Tree>(thinner.harvestTrees);
		cut.addAll(thinner.thinningTrees);
		for (Tree t : cut) {
			assertFalse(stand.getTreeIds().contains(t.getId()));
			assertTrue(thinner.harvestScoreMap.containsKey(t.getId()) || thinner.thinningScoreMap.containsKey(t.getId()));
		}
		// apply(true) removes exactly the harvest and thinning trees and keeps the retention and
		// focal trees.
		assertEquals(60 - cut.size(), stand.getTrees().size());
		assertTrue(stand.getTrees().containsAll(thinner.retentionTrees));
		assertTrue(stand.getTrees().containsAll(thinner.focalTrees));
		// With the example parameters, the cut basal area stays within 30% of the starting value.
		assertTrue(g(cut) <= gBefore * 0.30 + 1e-9);
		assertEquals(3, stand.getRecentDeadCandidatesForThinning().size());
	}

	@Test
	public void retentionTreesAreNeverCut() throws Exception {
		thinner.stage0_nbRetentionTreesHa = 20; // 5 trees, the biggest
		thinner.stage0_dbhWeight = 1;
		thinner.stage2a_dbhWeight = 1;
		// With no thinning share, all the cut goes to harvest.
		thinner.stage2_percentageOfThinningInGCut = 0;
		List<Tree> byDbh = new ArrayList<Tree>(stand.getTrees());
		byDbh.sort((a, b) -> Double.compare(b.getDbh(), a.getDbh()));
		thinner.apply(true);

		assertTrue(thinner.retentionTrees.containsAll(byDbh.subList(0, 5)));
		// Only the five retention trees are left: every other tree was cut.
		assertEquals(5, stand.getTrees().size());
		assertTrue(stand.getTrees().containsAll(thinner.retentionTrees));
	}

	@Test
	public void cutBasalAreaStopsAtTheFinalGOrTheMaximumPercentage() throws Exception {
		double gHa = g(thinner.getConcernedTrees());
		// In the first case the final G bound binds; in the second the percentage binds. With gHa
		// 20, case one cuts at most min(5, 10) = 5 and case two at most min(20, 4) = 4.
		for (double[] finalGAndMaxPercent : new double[][] { { gHa - 5, 50 }, { 0, 20 } }) {
			thinner.stage2_finalG = finalGAndMaxPercent[0];
			thinner.stage2_maxPercentageOfGCut = finalGAndMaxPercent[1];
			thinner.apply(false);
			double cut = g(thinner.harvestTrees) + g(thinner.thinningTrees);
			double expected = Math.min(gHa - thinner.stage2_finalG, gHa * thinner.stage2_maxPercentageOfGCut / 100);
			assertTrue(cut <= expected + 1e-9);
			// Harvest and thinning may each stop up to one tree short, hence a margin of two
			// trees' G.
			assertTrue(cut > expected - 2 * biggestTreeGha());
		}
	}

	@Test
	public void thinningTakesItsPercentageOfTheCutAndHarvestTheRest() throws Exception {
		thinner.stage2_maxPercentageOfGCut = 40;
		thinner.stage2_percentageOfThinningInGCut = 30;
		thinner.stage2a_dbhWeight = 1;
		// The harvest and thinning stages get dbh weights of opposite sign.
		thinner.stage2b_dbhWeight = -1;
		thinner.apply(false);

		// 40% of G is cut, split 70% harvest and 30% thinning: with G 20 that is 8, 5.6 and 2.4.
		double cut = g(thinner.getConcernedTrees()) * 0.40;
		double harvest = g(thinner.harvestTrees), thinning = g(thinner.thinningTrees);
		assertTrue(harvest <= cut * 0.70 + 1e-9 && harvest > cut * 0.70 - biggestTreeGha());
		assertTrue(thinning <= cut * 0.30 + 1e-9 && thinning > cut * 0.30 - biggestTreeGha());
		assertTrue(Collections.disjoint(thinner.harvestTrees, thinner.thinningTrees));
	}

	@Test
	public void focalTreesAreCutOnlyWhenAsked() throws Exception {
		// 20 per ha on this 0.25 ha stand gives 5 focal trees.
		thinner.stage1_nbFocalTreesHa = 20;
		thinner.stage1_dbhWeight = 1;
		thinner.stage2a_dbhWeight = 1;
		thinner.stage2_maxPercentageOfGCut = 30;
		thinner.apply(false);
		assertEquals(5, thinner.focalTrees.size());
		assertTrue(Collections.disjoint(thinner.focalTrees, thinner.harvestTrees));
		assertTrue(Collections.disjoint(thinner.focalTrees, thinner.thinningTrees));

		// With cutFocalTrees set, the focal trees all join the harvest and leave the stand.
		thinner.stage2_cutFocalTrees = true;
		thinner.apply(true);
		assertTrue(thinner.harvestTrees.containsAll(thinner.focalTrees));
		assertTrue(Collections.disjoint(stand.getTrees(), thinner.focalTrees));
	}

	/** A tree with an ecological score. */
	private static class ScoredTree extends Samsa2Tree implements HasEcologicalScore {
		private int score;

		ScoredTree(int id, double x, int score) {
			super(id, "oak", Color.GREEN, 30, x, 10, 0);
			this.score = score;
		}

		public int getEcologicalScore() {
			return score;
		}
	}

	@Test
	public void criteriaCountOnlyForTheTreesOfTheirInterfaceAndDistancesSpreadTheChoice() throws Exception {
		// A 50 by 50 m scene covers 0.25 ha.
		TreeList scene = new TreeList(new Vertex3d(0, 0, 0), 50, 50, null);
		// Two scored trees, three without a score
		Tree[] trees = { new ScoredTree(1, 0, -5), new ScoredTree(2, 1, -1), new Samsa2Tree(3, "oak", Color.GREEN, 20, 2, 10, 0),
				new Samsa2Tree(4, "oak", Color.GREEN, 30, 25, 35, 0), new Samsa2Tree(5, "oak", Color.GREEN, 10, 48, 10, 0) };
		for (Tree t : trees)
			scene.addTree(t);
		MultiCriteriaThinner2 t = new MultiCriteriaThinner2(scene, scene.getTrees());
		t.stage0_nbRetentionTreesHa = 4; // one tree on 0.25 ha
		t.stage0_ecologicalScoreWeight = 1;
		t.apply(false);
		// Tree 2 wins even though its score is negative, so trees without a score are not ranked
		// as if they scored 0.
		assertEquals(Collections.singletonList(trees[1]), t.retentionTrees);

		// Then the farthest from it (toric: tree 5 is 3 m from tree 2 across the border)
		t.stage0_nbRetentionTreesHa = 8;
		// Trees 1 and 3 lie 1 m from tree 2, and tree 5 is 3 m from it across the border. Tree 4
		// at (25, 35) is about 35 m away, so the distance weight makes it the second retention
		// tree.
		t.stage0_distanceToClosestRetentionWeight = 2;
		t.apply(false);
		assertEquals(trees[3], t.retentionTrees.get(1));
	}
}
