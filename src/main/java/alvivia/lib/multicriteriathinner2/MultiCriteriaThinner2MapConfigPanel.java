package alvivia.lib.multicriteriathinner2;

import alvivia.defaulttype.SpatializedTree;
import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeList;
import alvivia.defaulttype.plotofcells.Cell;
import alvivia.defaulttype.plotofcells.PlotOfCells;
import alvivia.gui.FilteringPanelSettings;
import alvivia.util.Drawer;
import alvivia.util.History;
import alvivia.util.Panel2D;
import alvivia.util.configurable.Configurable;
import alvivia.util.configurable.ConfigurationPanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.HatchedPaint;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;

import samsara2.model.Samsa2Cell;
import samsara2.model.Samsa2Sapling;
import samsara2.model.Samsa2Tree;

/**
 * MultiCriteriaThinner2MapConfigPanel is a panel to configure the MultiCriteriaThinner
 * system with a 2D graphic interface.
 * Its role is to draw a MultiCriteriaThinner2Map and to receive user's actions.
 * 
 */
public class MultiCriteriaThinner2MapConfigPanel extends ConfigurationPanel implements ActionListener, Drawer {
	
	private static final Color GREEN = new Color (0, 153, 0);
	
	protected MultiCriteriaThinner2Map mum;
	private TreeList stand;
	private Collection candidates;
	private Collection<? extends DecayingTree> recentDeadCandidatesForThinning;
	
	protected double visibleThreshold;
	
	private FilteringPanelSettings filtration;

	protected int labelNumber;	// number of labels drawn in the panel
	protected int magnifyFactor;	// scale to draw trees
	
	private boolean diameterMode;	// Draw diameter (or ids) into the tree map
	protected int labelCounter;	// increases for each tree, allows to display one label every x trees
	protected int labelFrequency;	// nb of trees under which we can display labels (done each x trees without label)
	
	private Map<SpatializedTree, Shape> drawnTrees;	// Tree and its 2D shape
	private Map<DecayingTree, Shape> drawnRecentDead;	// Tree and its 2D shape
	
	protected Panel2D panel2D;	// used to draw and to keep settings of zoom, scrolls, etc...

	private boolean disabled;
	
	private NumberFormat formater;
	
	private History selectionHistory = new History ();
	
	private Map<String, Color> treeColorMap; // Colors used for the spatialized trees (stores the color for each unique species of the GUI)
	
	Map<Integer, Color> speciesId_color;
	
	/**
	 * Constructor
	 */
	public MultiCriteriaThinner2MapConfigPanel (Configurable configurable) {
		super (configurable);
		
		this.mum = (MultiCriteriaThinner2Map) configurable;
			
		// ENGLISH locale gives a '.' decimal separator. With grouping off and two fraction digits,
		// 1234.567 formats as "1234.57".
		this.formater = NumberFormat.getInstance (Locale.ENGLISH);
		this.formater.setGroupingUsed (false);
		this.formater.setMaximumFractionDigits (2);
		
		this.labelNumber = Settings.getProperty ("MultiCriteriaThinner2.label.number", 50);
		this.magnifyFactor = Settings.getProperty ("MultiCriteriaThinner2.magnify.factor", 10);
		this.diameterMode = Settings.getProperty ("MultiCriteriaThinner2.diameter.mode", false);
		this.disabled = false;
		// The referent must be a TreeList, otherwise this cast throws.
		this.stand = (TreeList) mum.referent;
		this.candidates = mum.candidates;
		
		this.treeColorMap=new HashMap<String, Color>();
		
		// Stands without decaying trees get an empty list, so draw and checksAreOk can iterate
		// without a null check.
		if (stand instanceof HasDecayingTrees) {
			this.recentDeadCandidatesForThinning = ((HasDecayingTrees) stand).getRecentDeadCandidatesForThinning ();
		} else {
			this.recentDeadCandidatesForThinning = Collections.emptyList ();
		}
				
		drawnTrees = new HashMap<SpatializedTree, Shape>();
		drawnRecentDead = new HashMap<DecayingTree, Shape>();
		
		filtration = new FilteringPanelSettings ();
		initFiltrationExtremes ();	
				
		Vertex3d o = stand.getOrigin ();
		Rectangle2D.Double r = new Rectangle2D.Double (o.x, o.y, stand.getXSize (), stand.getYSize ());
		// 10: max number of steps in each direction for zoom and for scrolls
		panel2D = new Panel2D (this, r, 10, 10);
			
		// We start with all trees/gaps selected in current selection
		selectionHistory.add (new HashSet (mum.treeIds));
		
		setBackground (Color.WHITE);
		this.setLayout (new BorderLayout ());
		this.add (panel2D, BorderLayout.CENTER);
	
	}
	
	
	/**	From ConfigurationPanel
	*/
	public void disablePanel () {
		disabled = true;
	}
	
	
	/**	Some ideas about diameter for filtering and measuring panel settings
	*/
	private void initFiltrationExtremes () {
		double userMin = Double.MAX_VALUE;
		double userMax = Double.MIN_VALUE;
		
		Iterator iterator = candidates.iterator ();
		while (iterator.hasNext ()) {
			Tree t = (Tree) iterator.next ();
			double dbh = t.getDbh ();
			userMin = Math.min (userMin, dbh);
			userMax = Math.max (userMax, dbh);
		}
		
		// A little bit tight : values are rounded from Double to int and filtration works on <= >
		filtration.init ((int) userMin, (int) (userMax + 1));
	}

	
	
	/**	Samsa saplings higher than 1.3 m - drawn as a cross of fixed size
	*/
	protected void drawCellSaplings (Graphics2D g2, Samsa2Cell cell, Rectangle2D.Double r) {
		Collection<Samsa2Sapling> saplings = cell.getSamsa2Saplings ();
		if (saplings != null && !saplings.isEmpty ()) {
			for (Object o : saplings) {
				Samsa2Sapling sap = (Samsa2Sapling) o;
				
				// Only saplings strictly higher than 1.3 m are drawn. The 0.5 m cross is in user
				// units and is not scaled by magnifyFactor.
				double minHeight = 1.3;
				
				if (sap.getHeight () > minHeight) {
					double size_m = .5d;
					double half = size_m / 2d;
					double x = sap.getX ();
					double y = sap.getY ();
					sap.getSpeciesId ();

					// Cross
					Line2D.Double l1 = new Line2D.Double (x - half, y, x + half, y);
					Line2D.Double l2 = new Line2D.Double (x, y - half, x, y + half);
				
					// Draw
					g2.draw (l1);
					g2.draw (l2);
				}
			}
		}
	}
	
	
	/**	Method from Drawer
	 * 
 	 *	The current displaying area is passed, so that we don't draw trees that are not
 	 *	in this area. It saves time.
 	*/
	public void draw (Graphics g, Rectangle2D.Double r) {
		Graphics2D g2 = (Graphics2D) g;

		Stroke memoStroke = g2.getStroke ();
		// A zero-width stroke draws the thinnest line at any zoom. It is restored below so tree
		// borders do not inherit it.
		g2.setStroke (new BasicStroke (0f));

		if (stand.hasPlot ()) {
			PlotOfCells plotc = stand.getPlot ();
			Iterator cellIterator = plotc.getCells ().iterator ();
			while (cellIterator.hasNext ()) {
				Cell c = (Cell) cellIterator.next ();

				Shape shape = c.getShape ();

				// Cells whose bounds miss the visible area are skipped to save drawing time.
				if (!shape.getBounds2D ().intersects (r)) {
					continue;
				}

				g.setColor (disabled ? Color.gray : Color.black);
				g2.draw (shape);

				if (c instanceof Samsa2Cell) {
					Samsa2Cell cell = (Samsa2Cell) c;
					drawCellSaplings (g2, cell, r);
				}
			}

		}

		g2.setStroke (memoStroke);

		// We draw only candidates
		drawnTrees.clear ();
		
		drawnRecentDead.clear ();
		
		List copy = new ArrayList ();
		copy.addAll (candidates);
		copy.addAll (recentDeadCandidatesForThinning);
		
		// Sorted by decreasing dbh so the largest trees are painted first and smaller ones drawn
		// later stay visible on top of them.
		Collections.sort (copy, new DbhThenIdComparator (false));


		Iterator treeIterator = copy.iterator ();

		while (treeIterator.hasNext ()) {
			Object o = treeIterator.next ();

			if (o instanceof SpatializedTree) {

				SpatializedTree t = (SpatializedTree) o;
				drawTree (g2, t, r);

			} else {
				DecayingTree dt = (DecayingTree) o;
				drawRecentDead (g2, dt, r);
			}

		}

		if (labelNumber <= 0) {
			// With labelNumber <= 0 the counter starts at 1 against Integer.MAX_VALUE, so the
			// modulo in drawLabel never hits 0 and no label is drawn.
			labelCounter = 1;
			labelFrequency = Integer.MAX_VALUE;
		} else {
			labelCounter = 0;
			// One label every labelFrequency trees, e.g. 200 drawn trees and labelNumber 50 give a
			// frequency of 4. Only drawnTrees is counted, but dead trees also advance the counter.
			labelFrequency = Math.max (1, drawnTrees.size () / Math.max (1, labelNumber));
		}
	
		// Labels are drawn only after every shape, so no disc or diamond covers them. Trees
		// filtered out or outside the view are absent from both maps and get no label.
		Set aux = new HashSet ();
		aux.addAll (drawnTrees.keySet ());
		aux.addAll (drawnRecentDead.keySet ());


		Iterator labelIterator = aux.iterator ();

		while (labelIterator.hasNext ()) {
			Object o = labelIterator.next ();

			if (o instanceof SpatializedTree) {

				SpatializedTree t = (SpatializedTree) o;

				// Draw dbh or id depending on diameterMode
				String label = diameterMode ? formater.format (t.getDbh ()) : "" + t.getId ();
				g2.setColor (Color.BLUE);
				drawLabel (g2, label, (float) t.getX (), (float) t.getY ());

			} else {
				DecayingTree dt = (DecayingTree) o;

				// Draw dbh or id depending on diameterMode
				String label = diameterMode ? formater.format (dt.getDbh ()) : "" + dt.getId ();
				g2.setColor (Color.BLUE);
				drawLabel (g2, label, (float) dt.getX (), (float) dt.getY ());
			}

		}
		
		updateToolTipText ();

	}

	

	/**	Draws a candidate tree as a disc. Returns false if it is filtered out
	 *	or outside the displayed area.
	 **/
	private boolean drawTree (Graphics2D g2, SpatializedTree t, Rectangle2D.Double r) {
		// Filtration check
		if ((filtration.isMinimumSet && t.getDbh () < filtration.minimumValue)
				|| (filtration.isMaximumSet && t.getDbh () > filtration.maximumValue)) {
			return false;
		}
		
		
		
		// dbh is in cm, so it is divided by 100 into metres and then enlarged, e.g. 30 cm with
		// factor 10 gives a 3 m wide disc.
		double diameter = t.getDbh () / 100d * magnifyFactor;	// dbh in cm, factor to render it on map

		double radius = diameter / 2d;

		Shape shape = new Ellipse2D.Double (
			t.getX () - radius, t.getY () - radius, diameter, diameter);	// from center

		// Discs outside the visible area are skipped and not recorded in drawnTrees.
		if (!shape.intersects (r)) {
			return false;
		}

		Color[] twoColors = getTreeCrownAndBorderColors (t);	// hook
		Color treeColor = twoColors[0];
		Color borderColor = twoColors[1];

		mum.treeIds.contains (new Integer (t.getId ()));
		
		if (t instanceof Samsa2Tree) {
			
			Samsa2Tree tree = (Samsa2Tree) t;
			
		// Trees carrying dendro-habitats are filled with diagonal hatching of their colour and
		// white.
		if(tree.getNumberOfDendroHabitats()>0){
				
				Paint HATCH2 = new HatchedPaint(
				1, treeColor,
				1, Color.WHITE,
				 -Math.PI / 4);
		
				g2.setPaint(HATCH2);
				g2.fill(shape);
			
			}else{
				
				g2.setColor (treeColor);
				g2.fill (shape);
			
			}
		}
		
		
		Stroke memoStoke = g2.getStroke ();
		// The border stroke depends on selection. It is restored afterwards so the next tree
		// starts from the default stroke.
		g2.setStroke (getTreeBorderStoke (g2, t));	// hook
		g2.setColor (borderColor);
		g2.draw (shape);
		g2.setStroke (memoStoke);

		// Remember drawn trees for labels
		drawnTrees.put (t, shape);
		return true;
	}

	
	
	/** Colors for the SPATIALIZED TREES (constant -> 1 color per specie)
	*/
	protected Color getTreeColor (SpatializedTree t) {
		
		if (t instanceof Samsa2Tree) { // is a Samsa2Tree

			Samsa2Tree tree = (Samsa2Tree) t;
			
			String spName=tree.getSpeciesName();
			
			// Colours are cached per species name, so the gradient is built once per species.
			// Non-Samsa2Tree trees are always gray.
			if(!treeColorMap.containsKey(spName)){
			
				Color baseColor = tree.getCrownColor();
				ColorGradient gradient = new ColorGradient(1, 10, new Color[] { Color.WHITE, baseColor });	
				treeColorMap.put(spName, gradient.getColor(3));
				treeColorMap.put(spName, gradient.getColor(5));
			}
				
				
		return (treeColorMap.get(spName));
		
		
	
	
		} return Color.GRAY;

}


	/** color sheme can be modified here.
	 * 
 	*	- Selected trees get a red border
 	*/
	protected Color[] getTreeCrownAndBorderColors (SpatializedTree t) {
		Color[] colors = new Color[2];
		colors[0] = getTreeColor (t);	// crown color
		colors[1] = getTreeColor (t);	// border color
		
		// A selected tree keeps its crown colour and only its border turns red.
		if (mum.treeIds.contains (t.getId ())) {
			// crown color - do not modify
			colors[1] = Color.RED;
			
		}

		return colors;
	}

	

	/**	Thickness of tree border
	*/
	protected Stroke getTreeBorderStoke (Graphics2D g2, Tree t) {
		// Unselected trees keep whatever stroke is current. Only selected ids get the thicker
		// border.
		if (!mum.treeIds.contains (t.getId ())) {
			return g2.getStroke ();	// the current default stroke
		}

		// Thickness of a 3 pixel contour, whatever the zoom...
		int pixelSize = 3;
		// Three pixels are converted to user units at the current zoom, so the selection border
		// keeps the same screen width at any zoom.
		float userSize = (float) panel2D.getUserWidth (pixelSize);	// the number of user units matching pixelSize
		return new BasicStroke (userSize);
	}

	
	public boolean drawRecentDead (Graphics2D g2, DecayingTree dt, Rectangle2D.Double r) {
		// Filtration check
		if ((filtration.isMinimumSet && dt.getDbh () < filtration.minimumValue)
				|| (filtration.isMaximumSet && dt.getDbh () > filtration.maximumValue)) {
			return false;
		}

		double dbh_m = dt.getDbh () / 100d;
		double size_m = this.magnifyFactor * dbh_m;
		double half = size_m / 2d;
		double x = dt.getX ();
		double y = dt.getY ();

		// Diamond
		GeneralPath diamond = new GeneralPath ();
		diamond.moveTo (x - half, y);
		diamond.lineTo (x, y + half);
		diamond.lineTo (x + half, y);
		diamond.lineTo (x, y - half);
		diamond.closePath ();

		if (!diamond.intersects (r)) {
			return false;
		}

		// Colors
		Color[] twoColors = new Color[2];
		twoColors[0] =Color.GRAY;
		twoColors[1] =Color.GRAY;
		Color insideDiamond = twoColors[0];
		Color borderColor = twoColors[1];

		// Inside
		g2.setColor (insideDiamond);
		g2.fill (diamond);

		// Border
		Stroke memoStoke = g2.getStroke ();
		// Selection is checked on the id of the underlying tree.
		g2.setStroke (getTreeBorderStoke (g2, dt.getTree ()));	// hook
		g2.setColor (borderColor);
		g2.draw (diamond);
		g2.setStroke (memoStoke);

		// Remember drawn dead trees for labels
		drawnRecentDead.put (dt, diamond);
		return true;
	}
	
	
	
	/**	Draw a label at location x, y
	*/
	protected void drawLabel (Graphics2D g2, String label, float x, float y) {
		// The counter is reset whenever a label is drawn. With frequency 4, the first tree and
		// then every fourth one get a label.
		if (labelCounter % labelFrequency == 0) {
			labelCounter = 0;
			g2.drawString (label, x, y);
		}
		labelCounter++;
	}

	
	/** To determine if the selection is a double-click selection (closed to the minimal selection size) or not 
	*/ 
	private boolean isDoubleClickSelection (Rectangle2D.Double r) {
		// See Panel2D.mouseReleased()
		int size_pixel = panel2D.getSettings ().getSelectionSquareSize ();
		// The selection counts as a double click when its pixel width is no larger than the
		// selection square of Panel2D.
		int rWidth_pixel = panel2D.getPixelWidth (r.width);
		return rWidth_pixel <= size_pixel;
	}
	
	
	/**	Change a color to a level of gray
	*/
	protected Color toGrayScale (Color color) {
		float[] rgb = color.getRGBColorComponents (null);

		// Find the greatest value and generate a level of gray in 3 values
		float gray = 0;
		// Ties fall through to 0, e.g. pure yellow (1, 1, 0) has no strictly greatest component
		// and becomes black.
		if (rgb[0] > rgb[1] && rgb[0] > rgb[2]) {
			// red
			gray = .8f;
		} else if (rgb[1] > rgb[0] && rgb[1] > rgb[2]) {
			// green
			gray = .4f;
		} else {
			// blue or unknown
			gray = 0f;
		}

		return new Color (gray, gray, gray);
	}
	
	
	/** Method from Drawer, no selection panel is returned */
	public JPanel select (Rectangle2D.Double r, boolean ctrlIsDown) {
		return null;
	}
	
	
	/**	From ActionListener
	 * 
	 *	Actions are ignored when the panel is disabled
	*/
	public void actionPerformed (ActionEvent evt) {
		// A disabled panel ignores every action.
		if (disabled)
			return;
	}	
	
	
	/**	Shows the active filters in the tool tip
	*/	 
	protected void updateToolTipText () {
		String toolTipText = "";

		if (filtration.isDetailSet) {
			toolTipText += "dDet=" + filtration.detailValue + "p. ";
		}
		if (filtration.isMinimumSet) {
			toolTipText += "dMin=" + filtration.minimumValue + "cm. ";
		}
		if (filtration.isMaximumSet) {
			toolTipText += "dMax=" + filtration.maximumValue + "cm. ";
		}

		// With no active filter the tool tip shows a translated message instead of an empty text.
		if (toolTipText.trim ().length () == 0) {
			toolTipText = Translator.swap ("Shared.noActiveFilters");
		}

		panel2D.setToolTipText (toolTipText);
	}
	
	/** From ConfigurationPanel
	 *  Called when selecting Ok in the ThinnerConfigurer
	*/
	@Override
	public boolean checksAreOk () {
		 
		// Legal ids are the living stand trees plus the recent dead candidates. retainAll drops
		// every selected id outside that set.
		Collection<Integer> selectedIds = new ArrayList<Integer> (stand.getTreeIds ());
		for (DecayingTree dt : recentDeadCandidatesForThinning) {
			selectedIds.add (dt.getId ());
		}
		
		// Keep only legal ids
		mum.treeIds.retainAll (selectedIds);	// retainAll : removes elements not in the provided collection

		System.out.println ("MultiCriteriaThinner2MapConfigPanel checksAreOk() restriction in mum.treeIds !!!");
		return true;
	}
	
	
	
	/**	Sorting tree pools
	* 
	* Comparator on dbh and id
	* Sort on dbh or on id if equality on dbh
	* 	Trees and DecayedTrees can be compared
	*/
	private static class DbhThenIdComparator implements Comparator, Serializable {
		boolean ascending;	// else descending

		public DbhThenIdComparator (boolean ascending) {
			this.ascending = ascending;
		}

		public DbhThenIdComparator () {
			this (true);
		}

		/**
		 * Implementation of method compare of interface Comparator.
		 * Performed while sorting occurs
		 * Throws an exception if o1 and o2 are not Samsa2Tree or Samsa2DecayedTree.
		 */
		public int compare (Object o1, Object o2) throws ClassCastException {
			double dbh1 = 0d, dbh2 = 0d;
			int id1 = 0, id2 = 0;

			if (o1 instanceof Tree) {	// covers o1 being Samsa2Tree
				dbh1 = ((Tree) o1).getDbh ();
				id1 = ((Tree) o1).getId ();
			} else if (o1 instanceof DecayingTree) {	// covers o1 being Samsa2DecayedTree
				dbh1 = ((DecayingTree) o1).getDbh ();
				id1 = ((DecayingTree) o1).getId ();
			} else {
				throw new ClassCastException ("o1 should be a Samsa2Tree or a Samsa2DecayedTree");
			}

			if (o2 instanceof Tree) {	// covers o2 being Samsa2Tree
				dbh2 = ((Tree) o2).getDbh ();
				id2 = ((Tree) o2).getId ();
			} else if (o2 instanceof DecayingTree) {	// covers o2 being Samsa2DecayedTree
				dbh2 = ((DecayingTree) o2).getDbh ();
				id2 = ((DecayingTree) o2).getId ();
			} else {
				throw new ClassCastException ("o2 should be a Samsa2Tree or a Samsa2DecayedTree");
			}

			// descending mode flips every sign. Equal dbh values are ordered by id so the order is
			// fully determined. Trees and DecayingTrees can be mixed, and any other type throws
			// ClassCastException.
			if (dbh1 < dbh2)
				return ascending ? -1 : 1;
			if (dbh1 > dbh2)
				return ascending ? 1 : -1;
			if (id1 < id2)
				return ascending ? -1 : 1;
			if (id1 > id2)
				return ascending ? 1 : -1;
			return 0;
		}
	}
	
}
