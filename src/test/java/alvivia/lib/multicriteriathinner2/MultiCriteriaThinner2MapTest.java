/*
 * Checks the filter that keeps trees by id. matchWith accepts only a non-empty list of trees. A
 * filter with ids set and a configuration panel built from the driver stand refuses to retain
 * before applyConfig. Applying the panel keeps only the ids present in the stand, and retain then
 * answers by id.
 */
package alvivia.lib.multicriteriathinner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alvivia.defaulttype.Tree;
import alvivia.util.configurable.ConfigurationPanel;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The tree-id filter and its map configuration panel (run under a display, e.g. xvfb-run).
 */
public class MultiCriteriaThinner2MapTest {

	private MultiCriteriaThinner2Driver.Stand stand = MultiCriteriaThinner2Driver.makeStand();
	private List<Tree> trees = new ArrayList<Tree>(stand.getTrees());

	@Test
	public void configuredFilterRetainsExactlyItsTreeIds() throws Exception {
		assertTrue(MultiCriteriaThinner2Map.matchWith(trees));
		assertFalse(MultiCriteriaThinner2Map.matchWith(List.of("not a tree")));
		assertFalse(MultiCriteriaThinner2Map.matchWith(new ArrayList<Tree>()));

		MultiCriteriaThinner2Map filter = new MultiCriteriaThinner2Map();
		filter.setTreeIds(new HashSet<Integer>(List.of(3, 7, 999)));
		ConfigurationPanel panel = filter.getConfigPanel(new Object[] { stand, trees });
		try {
			// retain throws until applyConfig has been called.
			filter.retain(trees.get(0));
			fail("retain before the configuration is applied");
		} catch (Exception expected) {
		}

		// the map draws the selected trees with a red border
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// The panel has no window, so it is sized, laid out and printed into an image on the EDT.
		SwingUtilities.invokeAndWait(() -> {
			panel.setSize(300, 300);
			panel.doLayout();
			panel.printAll(image.getGraphics());
		});
		boolean red = false;
		// Any pixel of pure red anywhere in the 300 by 300 image counts.
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				red |= image.getRGB(x, y) == Color.RED.getRGB();
		assertTrue(red);

		// 999 is no tree of the stand
		assertTrue(panel.checksAreOk());
		filter.applyConfig(panel);
		// 999 matches no tree of the stand, so applyConfig drops it and keeps 3 and 7.
		assertEquals(new HashSet<Integer>(List.of(3, 7)), filter.treeIds);
		for (Tree t : trees)
			assertEquals(t.getId() == 3 || t.getId() == 7, filter.retain(t));
	}
}
