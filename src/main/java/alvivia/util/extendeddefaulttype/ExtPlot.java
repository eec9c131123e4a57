/*
 * One plot of a plot sample with its trees. Site attributes live in an Immutable object that
 * subclasses can replace through createImmutable. The stratum, Monte Carlo realization id and
 * disturbance lookups all go through the back-reference that ExtPlotSample.addPlot sets, so they
 * fail until the plot has been added to a sample. Tree queries filter one list by status class,
 * and species grouping and volumes are delegated to the composite stand.
 */
package alvivia.util.extendeddefaulttype;

import alvivia.defaulttype.Tree;
import alvivia.kernel.Step;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import repicea.simulation.HierarchicalLevel;
import repicea.simulation.MonteCarloSimulationCompliantObject;
import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.simulation.allometrycalculator.AllometryCalculator;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider;
import repicea.simulation.disturbances.DisturbanceOccurrences;
import repicea.simulation.disturbances.DisturbanceTypeProvider;
import repicea.simulation.thinners.REpiceaThinningOccurrenceProvider;

/**
 * A plot of a plot sample (one Monte Carlo realization of a composite stand) with its trees.
 * Areas are in m2.
 */
public abstract class ExtPlot implements MonteCarloSimulationCompliantObject {

	/**
	 * Static, so a single calculator serves every plot.
	 */
	private static final AllometryCalculator ALLOMETRY_CALCULATOR = new AllometryCalculator();

	/**
	 * The site attributes, which do not change from one step to the next.
	 */
	public static class Immutable implements Cloneable {
		public double latitudeDeg;
		public double longitudeDeg;
		public double elevationM;
		public double areaM2;
		/**
		 * Defaults to 1 until setWeight is called.
		 */
		public double weight = 1d;
		public String sourceName;

		@Override
		public Immutable clone() {
			try {
				// Shallow copy; the fields are primitives and a String, so the copy does not share
				// mutable state with the original.
				return (Immutable) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private final String id;
	protected Immutable immutable;
	protected Step step;
	protected int date;
	private ExtPlotSample plotSample;
	private final List<Tree> trees = new ArrayList<Tree>();
	private REpiceaThinningOccurrenceProvider lastThinningOccurrence;

	protected ExtPlot(String id) {
		this.id = id;
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialized.
		createImmutable();
	}

	protected void createImmutable() {
		immutable = new Immutable();
	}

	protected Immutable getImmutable() {
		return immutable;
	}

	public String getId() {return id;}

	public String getCaption() {return id;}

	@Override
	public String getSubjectId() {return id;}

	@Override
	public HierarchicalLevel getHierarchicalLevel() {return HierarchicalLevel.PLOT;}

	@Override
	public int getMonteCarloRealizationId() {
		// plotSample is null until ExtPlotSample.addPlot, so this and the other stratum lookups
		// throw NullPointerException before then.
		return plotSample.getMonteCarloRealizationId();
	}

	public ExtPlotSample getPlotSample() {return plotSample;}

	void setPlotSample(ExtPlotSample plotSample) {this.plotSample = plotSample;}

	public ExtCompositeStand getStratum() {return plotSample.getCompositeStand();}

	public Step getStep() {return step;}

	public int getDate() {return date;}

	public void setDate(int date) {this.date = date;}

	public boolean isInitialScene() {return getStratum().isInitialScene();}

	public boolean isInterventionResult() {return getStratum().isInterventionResult();}

	public REpiceaThinningOccurrenceProvider getLastThinningOccurrence() {return lastThinningOccurrence;}

	public boolean isThisPlotGoingToBeAffectedByThisNaturalDisturbance(DisturbanceTypeProvider.DisturbanceType type) {
		DisturbanceOccurrences occurrences = plotSample.getDisturbanceOccurrences(type);
		// False when no occurrences are recorded for this type in the plot sample.
		return occurrences != null && occurrences.isThisPlotAffected(this);
	}

	public abstract void retrievePlotHistoryFromFormerPlot(ExtPlot formerPlot);

	/** Sets the heights of the trees; plots without a height model keep them. */
	public void setTreeHeights() {}

	/** Sets the commercial volumes of the trees through the composite stand's volume model. */
	public void setTreeVolumes() {
		// The default hook in ExtCompositeStand does nothing, so volumes stay unset unless the
		// stand subclass overrides it.
		getStratum().setTreeVolumes(this);
	}

	public void addTree(Tree tree) {trees.add(tree);}

	/** Returns a new list of the living trees. */
	public <T extends Tree & AllometryCalculableTree> Collection<T> getTrees() {
		return getTrees(TreeStatusProvider.StatusClass.alive);
	}

	/** Returns a new list of the trees of this status. */
	@SuppressWarnings("unchecked")
	public <T extends Tree & AllometryCalculableTree> Collection<T> getTrees(TreeStatusProvider.StatusClass statusClass) {
		List<T> selected = new ArrayList<T>();
		for (Tree t : trees) {
			// Each tree must implement TreeStatusProvider; the cast to T is unchecked, so a tree
			// that is not an AllometryCalculableTree fails only where the caller uses it as one.
			if (((TreeStatusProvider) t).getStatusClass() == statusClass) {
				selected.add((T) t);
			}
		}
		return selected;
	}

	/** Returns a new list of the trees of every status. */
	public Collection<Tree> getAllTrees() {return new ArrayList<Tree>(trees);}

	public Map<String, Collection<AllometryCalculableTree>> getCollectionsBySpecies() {
		return getCollectionsBySpecies(TreeStatusProvider.StatusClass.alive);
	}

	/**
	 * Groups the trees of this status by species group, plus all of them under "TOT". The map is
	 * new and modifiable.
	 */
	public Map<String, Collection<AllometryCalculableTree>> getCollectionsBySpecies(TreeStatusProvider.StatusClass statusClass) {
		// The species grouping is the stratum's, so tags and the "TOT" entry match those of
		// ExtCompositeStand.getCollectionsBySpecies.
		return getStratum().getCollectionsBySpecies(getStratum().getSpeciesGroupTags().values(), getTrees(statusClass));
	}

	public AllometryCalculator getAllometryCalculator() {return ALLOMETRY_CALCULATOR;}

	public double getArea() {return immutable.areaM2;}

	public void setArea(double areaM2) {immutable.areaM2 = areaM2;}

	/**
	 * Converts m2 to hectares: a 400 m2 plot gives 0.04 ha.
	 */
	public double getAreaHa() {return immutable.areaM2 * .0001;}

	public double getWeight() {return immutable.weight;}

	public void setWeight(double weight) {immutable.weight = weight;}

	public void setSourceName(String sourceName) {immutable.sourceName = sourceName;}

	public double getLatitudeDeg() {return immutable.latitudeDeg;}

	public void setLatitudeDeg(double latitudeDeg) {immutable.latitudeDeg = latitudeDeg;}

	public double getLongitudeDeg() {return immutable.longitudeDeg;}

	public void setLongitudeDeg(double longitudeDeg) {immutable.longitudeDeg = longitudeDeg;}

	public double getElevationM() {return immutable.elevationM;}

	public void setElevation(double elevationM) {immutable.elevationM = elevationM;}

}
