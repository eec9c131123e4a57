/*
 * Groups the plots of one Monte Carlo realization of a composite stand and records the natural
 * disturbance occurrences drawn for it. addPlot links each plot back to this sample, which is how
 * a plot finds its stratum, realization id and disturbances. Plots are kept by the id given to
 * addPlot, in insertion order, and the collection getters return copies.
 */
package alvivia.util.extendeddefaulttype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import repicea.simulation.disturbances.DisturbanceOccurrences;
import repicea.simulation.disturbances.DisturbanceTypeProvider;

/**
 * One Monte Carlo realization of a composite stand: its plots, by id, in the order they were added.
 */
public abstract class ExtPlotSample {

	private final ExtCompositeStand compositeStand;
	private final int monteCarloRealizationId;
	/**
	 * A LinkedHashMap: adding again under an existing id replaces the plot but keeps the id's
	 * original position.
	 */
	private final Map<String, ExtPlot> plots = new LinkedHashMap<String, ExtPlot>();
	/**
	 * One occurrences object per disturbance type; recording the same type again replaces it.
	 */
	private final Map<DisturbanceTypeProvider.DisturbanceType, DisturbanceOccurrences> disturbances = new HashMap<DisturbanceTypeProvider.DisturbanceType, DisturbanceOccurrences>();

	protected ExtPlotSample(ExtCompositeStand compositeStand, int monteCarloRealizationId) {
		this.compositeStand = compositeStand;
		this.monteCarloRealizationId = monteCarloRealizationId;
	}

	/**
	 * Updates the plot-level variables (basal area, density...) after the trees have changed.
	 */
	public abstract void updatePlotVariables();

	public ExtCompositeStand getCompositeStand() {return compositeStand;}

	public int getMonteCarloRealizationId() {return monteCarloRealizationId;}

	/**
	 * A copy, so changing the returned collection does not add or remove plots.
	 */
	public Collection<ExtPlot> getPlots() {return new ArrayList<ExtPlot>(plots.values());}

	public List<String> getPlotIds() {return new ArrayList<String>(plots.keySet());}

	public ExtPlot getPlot(String id) {return plots.get(id);}

	/** The number of plots. */
	public int size() {return plots.size();}

	/** Adds the plot and makes this sample its plot sample. */
	public void addPlot(String id, ExtPlot plot) {
		// The back-reference is set first, so the plot can reach its stratum as soon as it is in
		// the map. The key is the id argument, not plot.getId(), and getPlot and
		// ExtCompositeStand.getExtPlot look plots up by this key.
		plot.setPlotSample(this);
		plots.put(id, plot);
	}

	protected void recordDisturbanceOccurrences(DisturbanceTypeProvider.DisturbanceType type, DisturbanceOccurrences occurrences) {
		disturbances.put(type, occurrences);
	}

	/**
	 * Package-private: read by ExtPlot.isThisPlotGoingToBeAffectedByThisNaturalDisturbance; null
	 * when the type was never recorded.
	 */
	DisturbanceOccurrences getDisturbanceOccurrences(DisturbanceTypeProvider.DisturbanceType type) {
		return disturbances.get(type);
	}

}
