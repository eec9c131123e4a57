package pelratec.model;

import canforservutility.predictor.disturbances.sprucebudworm.occurrence.boulangerarsenault2004.SpruceBudwormOutbreakOccurrencePlot;

import alvivia.util.extendeddefaulttype.ExtCompositeStand;
import alvivia.util.extendeddefaulttype.ExtPlot;
import alvivia.util.extendeddefaulttype.ExtPlotSample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lerfob.carbonbalancetool.interfaces.CATDeadWoodProvider;
import lerfob.carbonbalancetool.interfaces.CATSapling;
import lerfob.carbonbalancetool.interfaces.CATSaplingsProvider;
import lerfob.mems.MEMSSite;

import repicea.simulation.disturbances.DisturbanceOccurrences;
import repicea.simulation.disturbances.DisturbanceTypeProvider;

/**
 * This class is the base model of a plot sample in the QcMRNF simulators.
 */
public class QcPlotSample extends ExtPlotSample implements SpruceBudwormOutbreakOccurrencePlot, 
															CATDeadWoodProvider, 
															CATSaplingsProvider {

	/**
	 * Only two ecological types are mapped, and lookups of any other key return null.
	 */
	protected static final Map<String, MEMSSite.SiteType> MEMS_SiteTypeMap;

	static {
		MEMS_SiteTypeMap = new HashMap<String, MEMSSite.SiteType>();

		MEMS_SiteTypeMap.put("MS2", MEMSSite.SiteType.Montmorency);
		MEMS_SiteTypeMap.put("FE3", MEMSSite.SiteType.Hereford);
	}
	
	/**
	 * Protected constructor for this class. See ExtPlotSample class for more details on the parameters.
	 * @param compositeStand
	 * @param monteCarloRealizationId
	 */
	protected QcPlotSample(ExtCompositeStand compositeStand, int monteCarloRealizationId) {
		super(compositeStand, monteCarloRealizationId);
	}
	
	/**
	 * The first pass sets each plot's basal area, density and QMD before its social status index,
	 * which depends on the QMD. Heights and volumes run in a second pass, once every plot has its
	 * stand-level values.
	 */
	@Override
	public void updatePlotVariables() { 		
		for (ExtPlot p : getPlots()) {
			QcPlot plot = (QcPlot) p;
			plot.setBasalAreaHa();
			plot.setNumberOfStemsHa();
			plot.setMeanQuadraticDiameterCm();
			plot.setSocialStatusIndex();
		}
		for (ExtPlot p : getPlots()) {
			QcPlot plot = (QcPlot) p;
			plot.setTreeHeights();
			plot.setTreeVolumes();
		}
	}

	@Override
	protected void recordDisturbanceOccurrences(DisturbanceTypeProvider.DisturbanceType type,
			DisturbanceOccurrences occurrences) {
		super.recordDisturbanceOccurrences(type, occurrences);
	}
	
	
	/**
	 * Keyed by plot id. The map is empty when dead wood prediction is disabled, which is the
	 * default here.
	 */
	public final Map<String, Double> getDeadWoodBiomassMgForTheseSamplingUnits() {
		Map<String, Double> biomassMap = new HashMap<String, Double>();
		if (isDeadWoodBiomassPredictionEnabled()) {
			for (String plotID : getPlotIds()) {
				QcPlot plot = (QcPlot) getPlot(plotID);
				biomassMap.put(plotID, plot.getDeadWoodBiomassMg());
			}
		}
		return biomassMap;
	}
	
	/**
	 * Gathers the saplings of every plot. The list is empty unless a subclass enables sapling
	 * prediction.
	 */
	public final List<CATSapling> getSaplings() {
		List<CATSapling> saplings = new ArrayList<CATSapling>();
		if (isSaplingPredictionEnabled()) {
			for (String plotID : getPlotIds()) {
				QcPlot plot = (QcPlot) getPlot(plotID);
				saplings.addAll(plot.getSaplings());
			}
		}
		return saplings;
	}
	
	/**
	 * This methods indicates whether the sapling predictor is activated or not. 
	 * This method should be overwritten if the sampling unit has to perform predictions. 
	 * @return a boolean
	 */
	protected boolean isSaplingPredictionEnabled() {
		return false;
	}
	
	/**
	 * This methods indicates whether the dead wood biomass predictor is activated or not. 
	 * This method should be overwritten if the sampling unit has to perform predictions. 
	 * @return a boolean
	 */
	protected boolean isDeadWoodBiomassPredictionEnabled() {
		return false;
	}
}
