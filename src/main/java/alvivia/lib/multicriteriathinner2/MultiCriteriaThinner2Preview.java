package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.SpatializedTree;
import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.Log;

/**
 * A rewriting of MultiCriteriaThinner2MapConfigPanel adding a collection of
 * tree ids and a preview.
 */
public class MultiCriteriaThinner2Preview extends
		MultiCriteriaThinner2MapConfigPanel {

	static ColorGradient gradient = new ColorGradient (1, 4, new Color[] {
			Color.white, Color.black });
	private Map <String, Color> treeColorMap = new HashMap <> ();

	// ids of the trees of each category
	private List <Integer> retentionTreeIds;
	private List <Integer> focalTreeIds;
	private List <Integer> harvestTreeIds;
	private List <Integer> thinningTreeIds;

	/**
	 * Constructor.
	 */
	public MultiCriteriaThinner2Preview (TreeList stand,
			List <Tree> concernedTrees) {

		// The tree list is copied, so later changes to the caller's list do not alter the map.
		super (new MultiCriteriaThinner2Map (stand, 
				new ArrayList <Tree> (concernedTrees)));
		// Zero turns off tree labels in the drawing.
		this.labelNumber = 0; // no labels

		magnifyFactor = 10;

	}
	

	// Updates the tree id lists and repaints. A null list is treated as an
	// empty list
	//
	public void update (List <Tree> retentionTrees, List <Tree> focalTrees, 
			List <Tree> harvestTrees, List <Tree> thinningTrees) {
		// All four id lists are rebuilt from scratch on each call. Trees are matched by id, so a
		// tree object from another step with the same id counts as the same tree.
		try {

			// retention
			//
			this.retentionTreeIds = new ArrayList <> ();
			if (retentionTrees != null) {
				for (Tree t : retentionTrees) {
					this.retentionTreeIds.add (t.getId ());
				}
			}

			// focal
			//
			focalTreeIds = new ArrayList <> ();
			if (focalTrees != null) {
				for (Tree t : focalTrees) {
					this.focalTreeIds.add (t.getId ());
				}
			}
			
			
			// harvest
			//
			harvestTreeIds = new ArrayList <> ();
			if (harvestTrees != null) {
				for (Tree t : harvestTrees) {
					this.harvestTreeIds.add (t.getId ());
				}
			}

			
			// thinning
			//
			thinningTreeIds = new ArrayList <> ();
			if (thinningTrees != null) {
				for (Tree t : thinningTrees) {
					this.thinningTreeIds.add (t.getId ());
				}
			}

			
			
			// Reset comes before repaint so the panel redraws from the new id lists.
			panel2D.reset ();
			panel2D.repaint ();
		} catch (Exception e) {
			String message = "Error in Preview, could not update";
			Log
					.println (Log.ERROR, "MultiCriteriaThinnerPreview.update ()",
							message, e);
			System.out.println (message);
			e.printStackTrace (System.out);
		}
	}

	/**
	 * Is the tree a retention tree ?
	 */
	protected boolean isRetention (Tree t) {
		// The lists are null until the first update, so every tree counts as "not in category".
		if (retentionTreeIds == null) {
			return false;
		}
		// A linear search, run for each tree on every repaint.
		return retentionTreeIds.contains (t.getId ());
	}

	/**
	 * Is the tree a focal tree ?
	 */
	protected boolean isFocal (Tree t) {
		if (focalTreeIds == null) {
			return false;
		}
		return focalTreeIds.contains (t.getId ());
	}

	
	protected boolean isHarvest (Tree t) {
		if (harvestTreeIds == null) {
			return false;
		}
		return harvestTreeIds.contains (t.getId ());
	}

	protected boolean isThinning (Tree t) {
		if (thinningTreeIds == null) {
			return false;
		}
		return thinningTreeIds.contains (t.getId ());
	}

	/**
	 * Only the border shows the category; the crown keeps the species color. Retention beats
	 * focal, focal beats harvest, and harvest beats thinning. A focal tree that is also harvested
	 * or thinned gets its own cut color.
	 */
	@Override
	// The colors of focal trees and retention trees lastly overriden the
	// species ones
	//
	protected Color[/* 2 */] getTreeCrownAndBorderColors (SpatializedTree t) {
		Color[] colors = new Color[2];

		colors[0] = getTreeColor (t);
		colors[1] = colors[0];

		if (isRetention (t)) {
			colors[1] = MultiCriteriaThinner2Dialog.RETENTION_COLOR;
		} else if (isFocal (t)) {
			if (isHarvest (t) || isThinning (t)) {
				colors[1] = MultiCriteriaThinner2Dialog.FOCAL_CUT_COLOR;
			} else {
				colors[1] = MultiCriteriaThinner2Dialog.FOCAL_COLOR;
			}
		} else if (isHarvest (t)) {
			colors[1] = MultiCriteriaThinner2Dialog.HARVEST_COLOR;
		} else if (isThinning (t)) {
			colors[1] = MultiCriteriaThinner2Dialog.THINNING_COLOR;
		}
		return colors;
	}

	/**
	 * Draw the outline of the given tree with given color, using the normal
	 * colored crown. Returns an array of Color[2] : 0=crown, 1=border
	 */
	protected Color[/* 2 */] getTreeCrownAndBorderColors (Tree t,
			Color forcedBorderColor) {
		Color[] colors = new Color[2];

		// Non-spatialized trees get a gray crown; the forced color always becomes the border.
		if (t instanceof SpatializedTree) {
			SpatializedTree tree = (SpatializedTree) t;
			colors[0] = getTreeColor (tree);
		} else {
			colors[0] = Color.GRAY;
		}
		colors[1] = forcedBorderColor;

		return colors;
	}

	// draw the border of retention, focal, harvest, thinning and map trees
	// with more thickness
	//
	@Override
	protected Stroke getTreeBorderStoke (Graphics2D g2, Tree t) {

		// A 3-pixel width is converted to user units so the border stays equally thick on screen
		// at any zoom. Trees listed in mum.treeIds get the same thick border.
		if (isRetention (t) || isFocal (t) || isHarvest (t)	|| isThinning (t)) {
			int pixelSize = 3;
			float userSize = (float) panel2D.getUserWidth (pixelSize);
			return new BasicStroke (userSize);
		} else if (mum.treeIds.contains (t.getId())) {
			int pixelSize = 3;
			float userSize = (float) panel2D.getUserWidth (pixelSize);
			return new BasicStroke (userSize);

		} else {
			// All other trees keep the stroke already set on the graphics.
			return g2.getStroke ();
		}
	}

	/**
	 * Trees are not colored in grey, but with the species color. Treatment
	 * (retention or focal tree) is represented by the tree border color.
	 */
	@Override
	protected Color toGrayScale (Color color) {
		// Returns the color unchanged, so species colors are never grayed out.
		return color;
	}


	@Override
	// Do not draw
	public boolean drawRecentDead (Graphics2D g2, DecayingTree dt, Rectangle2D.Double r) {
		return false;
	}


}
