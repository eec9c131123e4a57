/*
 * Holds a stratum as a map of Monte Carlo realizations, each an ExtPlotSample of plots, which are
 * created lazily by the subclass's createPlotSample. Tree queries, area and species grouping walk
 * every realization that exists so far and every plot in it, so in a stochastic run they pool all
 * realizations. Predictors and species group tags come from the shared ExtModel and its settings.
 * The evolution tracking list is returned live, so callers such as the export driver fill it in
 * place.
 */
package alvivia.util.extendeddefaulttype;

import alvivia.defaulttype.Tree;
import alvivia.defaulttype.TreeCollection;
import alvivia.kernel.GScene;
import alvivia.util.EnumProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.simulation.covariateproviders.treelevel.SpeciesNameProvider;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider;

/**
 * The scene of the extended models: a stratum sampled by plots, one plot sample per Monte Carlo
 * realization.
 */
public abstract class ExtCompositeStand extends GScene implements TreeCollection {

	private final ExtModel model;
	/**
	 * A TreeMap, so realizations are always iterated by ascending id, whatever order they were
	 * created in.
	 */
	private final Map<Integer, ExtPlotSample> realizations = new TreeMap<Integer, ExtPlotSample>();
	private final List<ExtEvolutionParameters> evolutionTracking = new ArrayList<ExtEvolutionParameters>();

	protected ExtCompositeStand(ExtModel model) {
		this.model = model;
	}

	public ExtModel getModel() {return model;}

	/** Creates the plot sample of this Monte Carlo realization. */
	protected abstract ExtPlotSample createPlotSample(int monteCarloRealizationId);

	/** Returns the plot sample of this realization, created on first use. */
	public ExtPlotSample getRealization(int monteCarloRealizationId) {
		// computeIfAbsent calls createPlotSample at most once per id, so repeated calls return the
		// same sample; asking for an unknown id creates and stores a new empty sample rather than
		// returning null.
		return realizations.computeIfAbsent(monteCarloRealizationId, this::createPlotSample);
	}

	public Collection<ExtPlotSample> getPlotSamples() {return new ArrayList<ExtPlotSample>(realizations.values());}

	/** The plot sample of the first realization (deterministic runs have only this one). */
	public ExtPlotSample getExtPlotSample() {return getRealization(0);}

	/** The area of the plots of every realization, in m2: the area of the trees of getTrees(). */
	public double getArea() {
		double area = 0d;
		// Only realizations already created are summed; unlike getExtPlotSample, this never
		// creates realization 0.
		for (ExtPlotSample sample : realizations.values()) {
			for (ExtPlot plot : sample.getPlots()) {
				area += plot.getArea();
			}
		}
		return area;
	}

	/** Returns the plot of this id in this realization, or null. */
	public ExtPlot getExtPlot(int monteCarloRealizationId, String plotId) {
		// This creates the realization if it is missing; a null result then means only that the
		// plot id is not in it.
		return getRealization(monteCarloRealizationId).getPlot(plotId);
	}

	public Object getPredictor(Enum<?> predictorID) {return model.getPredictor(predictorID);}

	public Map<Integer, EnumProperty> getSpeciesGroupTags() {
		// The model's own map is returned, not a copy, so changes made through it affect every
		// stand of the model.
		return model.getSettings().getConstantInitialParameters().groupTagMap;
	}

	public List<ExtEvolutionParameters> getEvolutionTracking() {return evolutionTracking;}

	/** Sets the commercial volumes of the plot's trees; models with a volume model override this. */
	protected void setTreeVolumes(ExtPlot plot) {}

	/** Returns a new list of the living trees of every plot of every realization. */
	@Override
	public Collection<Tree> getTrees() {
		return getTrees(TreeStatusProvider.StatusClass.alive);
	}

	/** Returns a new list of the trees of this status of every plot of every realization. */
	protected Collection<Tree> getTrees(TreeStatusProvider.StatusClass statusClass) {
		List<Tree> trees = new ArrayList<Tree>();
		for (ExtPlotSample sample : realizations.values()) {
			for (ExtPlot plot : sample.getPlots()) {
				trees.addAll(plot.getTrees(statusClass));
			}
		}
		return trees;
	}

	/** The living trees of getTrees() by species group, plus all of them under "TOT". */
	public Map<String, Collection<AllometryCalculableTree>> getCollectionsBySpecies() {
		return getCollectionsBySpecies(getSpeciesGroupTags().values(), getTrees());
	}

	/**
	 * Groups the trees by species group tag (matched on the tree's species name), plus all the
	 * trees under "TOT".
	 */
	public Map<String, Collection<AllometryCalculableTree>> getCollectionsBySpecies(Collection<EnumProperty> groupTags, Collection<? extends Tree> trees) {
		Map<String, Collection<AllometryCalculableTree>> map = new TreeMap<String, Collection<AllometryCalculableTree>>();
		Collection<AllometryCalculableTree> all = new ArrayList<AllometryCalculableTree>();
		// Groups are seeded from the tags first, so a tag with no trees still appears with an
		// empty list; tags sharing a name share one list.
		for (EnumProperty tag : groupTags) {
			map.put(tag.getName(), new ArrayList<AllometryCalculableTree>());
		}
		for (Tree t : trees) {
			// Every tree must implement SpeciesNameProvider and AllometryCalculableTree, or the
			// casts throw ClassCastException. A tree whose species name matches no tag is left out
			// of the groups but still counted in "TOT". Example: tags A and B, trees of species A
			// and C give A=[tree 1], B=[] and TOT=[tree 1, tree 2].
			Collection<AllometryCalculableTree> group = map.get(((SpeciesNameProvider) t).getSpeciesName());
			if (group != null) {
				group.add((AllometryCalculableTree) t);
			}
			all.add((AllometryCalculableTree) t);
		}
		// Put last, so a tag named "TOT" would be replaced by the list of all trees.
		map.put("TOT", all);
		return map;
	}

}
