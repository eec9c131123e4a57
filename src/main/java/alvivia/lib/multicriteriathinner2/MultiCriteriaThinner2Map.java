package alvivia.lib.multicriteriathinner2;

import alvivia.commongui.util.Tools;
import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeList;
import alvivia.extensiontype.Filter;
import alvivia.util.configurable.Configurable;
import alvivia.util.configurable.ConfigurationPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;

/**
 * A Filter made from a collection of tree ids.
 */
public class MultiCriteriaThinner2Map implements Filter, Configurable, Serializable {

	static {
		Translator.addBundle("alvivia.lib.multicriteriathinner2.MultiCriteriaThinner2");
	}

	/**
	 * Transient fields are not serialized; after deserialization referent, stand and candidates
	 * are null.
	 */
	protected transient Object referent;
	protected transient TreeList stand;
	protected transient Collection candidates;
	protected Set<Integer> treeIds;
	protected Set<? extends DecayingTree> recentDeadToBeCut;

	/**
	 * Set only by the Set constructor or applyConfig(); retain() throws until then.
	 */
	private boolean readyToUse;

	public MultiCriteriaThinner2Map() {
		this.treeIds = new HashSet<Integer>();
	}

	public MultiCriteriaThinner2Map(TreeList stand, Collection candidates) {
		this();
		this.referent = stand;
		this.stand = stand;
		this.candidates = candidates;
	}

	/**
	 * Construction from a set.
	 */
	public MultiCriteriaThinner2Map(Set<Integer> s) {
		// Skips this(), so the given set is used directly and must not be null when retain() runs.
		this.treeIds = s;
		this.readyToUse = true;
	}

	public void setTreeIds(Set<Integer> treeIds) {
		this.treeIds = treeIds;
	}

	/**
	 * Object.clone gives a shallow copy, so the clone shares treeIds and the other references;
	 * returns null after logging if cloning fails.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (Exception e) {
			Log.println(Log.ERROR, "MultiCriteriaThinner2Map.clone ()", "Could not clone", e);
			return null;
		}
	}

	/**
	 * Returns true if this model can apply to referent.
	 */
	static public boolean matchWith(Object o) {
		// Matches only non-empty collections whose representatives are all Trees.
		if (o instanceof Collection) {
			Collection c = (Collection) o;
			if (c.isEmpty())
				return false;
			Collection reps = Tools.getRepresentatives(c);
			for (Iterator i = reps.iterator(); i.hasNext();) {
				Object r = i.next();
				if (!(r instanceof Tree)) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		return Translator.swap("MultiCriteriaThinner2Map.name");
	}

	public String getAuthor() {
		return "J. Doe, R. Roe";
	}

	public String getDescription() {
		return Translator.swap("MultiCriteriaThinner2Map.description");
	}

	public String getVersion() {
		return "1.0";
	}

	// --------------- FILTER INTERFACE ---------------------------------------

	/**
	 * This is where the filter does its filtering job. Returns true if the individual's id is in
	 * the tree ids set.
	 * 
	 * @exception If
	 *                the filter is not configured
	 */
	public boolean retain(Object individual) throws Exception {

		if (!readyToUse) {
			throw new Exception("MultiCriteriaThinner2Map.retain () - bad configuration for " + this.toString());
		}

		Tree t = (Tree) individual;
		// Membership is by id alone, so any tree whose id is in the set passes.
		if (treeIds.contains(new Integer(t.getId()))) {
			return true;
		}

		return false;
	}

	// ----------------- CONFIGURABLE INTERFACE
	// -------------------------------------

	/**
	 * Returns a panel necessary for the configuration of the step.
	 * 
	 * @param param
	 *            parameter - an array with the referent and the candidates
	 */
	public ConfigurationPanel getConfigPanel(Object param) {

		// param must be an Object array holding the referent first and the candidates second.
		Object[] refAndCandidates = (Object[]) param;
		referent = refAndCandidates[0];
		candidates = (Collection) refAndCandidates[1];

		return new MultiCriteriaThinner2MapConfigPanel(this);
	}

	/**
	 * Called at the end of the configuration process by Configurator. This method is called when
	 * user clicks on 'apply' button in configuration panel.
	 */
	public void applyConfig(ConfigurationPanel panel) {
		MultiCriteriaThinner2MapConfigPanel p = (MultiCriteriaThinner2MapConfigPanel) panel;
		// The panel's values are not read here; applying only marks the filter ready, and a panel
		// of another type fails the cast.
		readyToUse = true;
	}

	/**
	 * Post configuration hook, does nothing here.
	 */
	public void postConfig() {
	}

	/**
	 * Label to be displayed in configurator
	 */
	public String getConfigLabel() {
		return getName();
	}

	@Override
	public void preset(Collection individuals) throws Exception {

		try {

			System.out.println("MultiCriteriaThinner2Map preset() recentDeadToBeCut: " + recentDeadToBeCut + " ***********");
			// Dead trees go to the stand only when some are selected; the stand must then
			// implement HasDecayingTrees.
			if (recentDeadToBeCut != null && !recentDeadToBeCut.isEmpty()) {
				((HasDecayingTrees) stand).processRecentDeadToBeCut(new ArrayList<DecayingTree>(recentDeadToBeCut));
			}

		} catch (Exception e) {
			System.out.println("Samsa2TreeMouseSelector preset() exceptio,...");
			e.printStackTrace(System.out);
			// Rethrown after printing so the caller still sees the failure.
			throw e;
		}

	}

}
