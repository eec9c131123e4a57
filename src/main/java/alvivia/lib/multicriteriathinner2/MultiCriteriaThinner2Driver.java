/*
 * Runs the thinner outside the platform: builds a fixed stand, sets the thinner's public
 * parameters, applies with the cut and prints the groups. In headless mode the parameters are
 * copied by reflection from a loaded file; otherwise the modal dialog sets them. The stand extends
 * TreeList and implements HasDecayingTrees, so stage 3 runs and its processing removes the
 * harvested dead trees from the stand. The -filter path reuses the same stand with the map filter,
 * calling it in its required order: configure, preset, then retain.
 */
package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeList;
import alvivia.defaulttype.plotofcells.PlotOfCells;
import alvivia.gui.MainFrame;
import alvivia.util.configurable.ConfigurationPanel;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import java.util.Random;

import jeeb.lib.util.PathManager;
import jeeb.lib.util.Vertex3d;
import samsara2.model.Samsa2Cell;
import samsara2.model.Samsa2Sapling;
import samsara2.model.Samsa2Tree;

/**
 * Standalone driver doing the platform's part for the multi criteria thinner: builds a stand (60
 * Samsa2Trees of four species on a 50 m x 50 m plot of 10 m cells with saplings, and six recent
 * dead trees), creates the thinner on it and applies it, with the parameters of a parameter file
 * (-headless file) or of the thinner's dialog (no argument). Prints the four groups and the basal
 * area before and after. With -filter, runs the tree-id filter on the stand instead.
 */
public class MultiCriteriaThinner2Driver {

	public static void main(String[] args) throws Exception {
		new File(PathManager.getDir("tmp")).mkdirs(); // the install's tmp/, where the dialog proposes its exports
		Stand stand = makeStand();
		// stand.getTrees() is a live view; the thinner takes its own copy.
		MultiCriteriaThinner2 thinner = new MultiCriteriaThinner2(stand, stand.getTrees());
		// Measured before apply, over all 60 trees.
		double gBefore = thinner.getGha(thinner.getConcernedTrees());

		// Checked first; any further arguments are tree ids.
		if (args.length >= 1 && args[0].equals("-filter")) {
			filter(stand, args);
			return;
		}
		// Needs exactly the flag and one file name.
		if (args.length == 2 && args[0].equals("-headless")) {
			MultiCriteriaThinner2ParameterLoader loader = new MultiCriteriaThinner2ParameterLoader();
			loader.load(args[1]);
			setParameters(thinner, loader);
		} else if (args.length != 0) {
			System.out.println("Usage: MultiCriteriaThinner2Driver [-headless parameterFile | -filter [treeId...]]");
			return;
		} else if (!thinner.initGUI()) {
			System.out.println("Thinner dialog cancelled, nothing cut");
			return;
		}
		// The cut removes the harvest and thinning trees from the stand.
		thinner.apply(true);

		print("Retention trees", thinner, thinner.retentionTrees);
		print("Focal trees", thinner, thinner.focalTrees);
		print("Harvest trees (cut)", thinner, thinner.harvestTrees);
		print("Thinning trees (cut)", thinner, thinner.thinningTrees);
		// The count left is read after the stand's processing removed the harvested dead trees.
		System.out.println("Recent dead trees harvested: " + thinner.recentDeadToBeCut.size() + ", "
				+ stand.getRecentDeadCandidatesForThinning().size() + " left");
		// getGha takes a List, so the stand's live collection is copied first.
		System.out.printf("G before: %.2f m2/ha, after: %.2f m2/ha (%d trees left)%n", gBefore,
				thinner.getGha(new ArrayList<Tree>(stand.getTrees())), stand.getTrees().size());
	}

	/**
	 * Filters the stand's trees with the tree-id filter as the platform's filtering panel does: the
	 * filter's map panel opens and shows the given ids, and on Ok the trees the filter retains are
	 * printed.
	 */
	private static void filter(Stand stand, String[] args) throws Exception {
		List<Tree> trees = new ArrayList<Tree>(stand.getTrees());
		MultiCriteriaThinner2Map filter = new MultiCriteriaThinner2Map(stand, trees);
		Set<Integer> ids = new HashSet<Integer>();
		// Arguments from index 1 on are ids; a non-number throws NumberFormatException.
		for (int i = 1; i < args.length; i++) {
			ids.add(Integer.parseInt(args[i]));
		}
		filter.setTreeIds(ids);
		ConfigurationPanel panel = filter.getConfigPanel(new Object[] {stand, trees});
		// Requires both Ok and the panel's own checks to pass.
		if (JOptionPane.showConfirmDialog(MainFrame.getInstance(), panel, filter.getConfigLabel(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION || !panel.checksAreOk()) {
			System.out.println("Filter not configured");
			return;
		}
		// Filter order: apply the panel's settings, finish configuring, preset over the whole
		// list, then retain tree by tree.
		filter.applyConfig(panel);
		filter.postConfig();
		filter.preset(trees);
		StringBuilder b = new StringBuilder();
		for (Tree t : trees) {
			if (filter.retain(t)) {
				b.append(" ").append(t.getId());
			}
		}
		System.out.println("Trees retained by the filter:" + b);
	}

	private static void print(String name, MultiCriteriaThinner2 thinner, List<Tree> trees) {
		StringBuilder b = new StringBuilder();
		for (Tree t : trees) {
			b.append(" ").append(t.getId());
		}
		System.out.printf("%s: %d, G %.2f m2/ha, ids:%s%n", name, trees.size(), thinner.getGha(trees), b);
	}

	/** Sets the thinner's parameters from a loaded parameter file (the fields have the same names). */
	static void setParameters(MultiCriteriaThinner2 thinner, MultiCriteriaThinner2ParameterLoader loader)
			throws Exception {
		// Copies every double and boolean field declared by the loader to the thinner's public
		// field of the same name; a loader field with no match makes getField throw
		// NoSuchFieldException.
		for (Field f : MultiCriteriaThinner2ParameterLoader.class.getDeclaredFields()) {
			if (f.getType() == double.class || f.getType() == boolean.class) {
				MultiCriteriaThinner2.class.getField(f.getName()).set(thinner, f.get(loader));
			}
		}
		// The maps are replaced by the loader's maps, so a species missing from them gets weight 0
		// and no maturity value.
		thinner.stage0_speciesWeights = loader.getStage0_speciesWeights();
		thinner.stage1_speciesWeights = loader.getStage1_speciesWeights();
		thinner.stage2a_speciesWeights = loader.getStage2a_speciesWeights();
		thinner.stage2a_speciesMatureDbh = loader.getStage2a_speciesMatureDbh();
		thinner.stage2b_speciesWeights = loader.getStage2b_speciesWeights();
	}

	/** The same stand at each call (fixed random seed). */
	static Stand makeStand() {
		// Seed 1 and a fixed order of draws give the same stand at every run.
		Random r = new Random(1);
		String[] species = { "beech", "fir", "spruce", "oak" };
		Color[] colors = { new Color(120, 170, 60), new Color(30, 110, 70), new Color(20, 80, 40),
				new Color(150, 130, 40) };

		List<Samsa2Cell> cells = new ArrayList<Samsa2Cell>();
		// A 5 x 5 grid of 10 m cells covers the 50 m plot.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				List<Samsa2Sapling> saplings = new ArrayList<Samsa2Sapling>();
				// Each cell gets 0 to 3 saplings.
				for (int k = r.nextInt(4); k > 0; k--) {
					// The second and third arguments fall within the cell's 10 m span in x and y.
					saplings.add(new Samsa2Sapling(r.nextInt(4), i * 10 + r.nextDouble() * 10,
							j * 10 + r.nextDouble() * 10, 0.2 + r.nextDouble() * 3));
				}
				cells.add(new Samsa2Cell(new Rectangle2D.Double(i * 10, j * 10, 10, 10), saplings));
			}
		}

		Stand stand = new Stand(new PlotOfCells(cells));
		for (int id = 1; id <= 66; id++) {
			int s = r.nextInt(species.length);
			// dbh is 10 to 65 cm and x and y are in [0, 50); the last argument is 1 to 3 for about
			// a fifth of the trees, otherwise 0.
			Samsa2Tree t = new Samsa2Tree(id, species[s], colors[s], 10 + r.nextDouble() * 55, r.nextDouble() * 50,
					r.nextDouble() * 50, r.nextDouble() < 0.2 ? 1 + r.nextInt(3) : 0);
			// Ids 61 to 66 become recent dead trees and never enter the stand's living trees.
			if (id <= 60) {
				stand.addTree(t);
			} else {
				stand.recentDead.add(new RecentDeadTree(t));
			}
		}
		return stand;
	}

	/** A stand of the model, with its trees that died recently. */
	static class Stand extends TreeList implements HasDecayingTrees {

		List<RecentDeadTree> recentDead = new ArrayList<RecentDeadTree>();

		Stand(PlotOfCells plot) {
			// A 50 m x 50 m plot at the origin, which is 0.25 ha.
			super(new Vertex3d(0, 0, 0), 50, 50, plot);
		}

		public List<RecentDeadTree> getRecentDeadCandidatesForThinning() {
			// Returns the live list; stage 3 works on a copy.
			return recentDead;
		}

		/** The harvested dead trees leave the stand. */
		public void processRecentDeadToBeCut(List<? extends DecayingTree> selection) {
			// The selection holds the same objects taken from this list, so matching by identity
			// removes them.
			recentDead.removeAll(selection);
		}
	}

	/** A tree of the stand that died recently. */
	static class RecentDeadTree implements DecayingTree {

		/**
		 * The wrapped tree is never added to the stand.
		 */
		private Samsa2Tree tree;

		RecentDeadTree(Samsa2Tree tree) {
			this.tree = tree;
		}

		public double getDbh() {
			return tree.getDbh();
		}

		public double getX() {
			return tree.getX();
		}

		public double getY() {
			return tree.getY();
		}

		public int getId() {
			return tree.getId();
		}

		public Tree getTree() {
			return tree;
		}
	}

}
