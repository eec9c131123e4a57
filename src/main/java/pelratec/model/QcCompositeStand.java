/*
 * Extends the composite stand with the QC plot sample type and with tree volumes computed by the
 * merchantable volume predictor. The enum names the predictors that are looked up with
 * getPredictor.
 */
package pelratec.model;

import alvivia.defaulttype.Tree;
import alvivia.util.extendeddefaulttype.ExtCompositeStand;
import alvivia.util.extendeddefaulttype.ExtModel;
import alvivia.util.extendeddefaulttype.ExtPlot;
import alvivia.util.extendeddefaulttype.ExtPlotSample;

import quebecmrnfutility.predictor.volumemodels.merchantablevolume.MerchantableVolumePredictor;
import quebecmrnfutility.predictor.volumemodels.merchantablevolume.VolumableStand;

/**
 * The composite stand of the QC simulators.
 */
public abstract class QcCompositeStand extends ExtCompositeStand {

	/**
	 * The predictors the model hands to its scenes.
	 */
	public static enum PelraTecPredictorID {
		HD_RELATIONSHIP,
		BIOMASS_PREDICTOR,
		SAPLINGBASALAREA_PREDICTOR,
		SAPLINGDENSITY_PREDICTOR,
		DEADWOODBIOMASS_PREDICTOR,
		ABCD_FIRST_QUALITY_PREDICTOR,
		MERCHANTABLE_VOLUME_PREDICTOR
	}

	protected QcCompositeStand(ExtModel model) {
		super(model);
	}

	@Override
	protected ExtPlotSample createPlotSample(int monteCarloRealizationId) {
		// Each Monte Carlo realization gets its own QcPlotSample tied to this stand.
		return new QcPlotSample(this, monteCarloRealizationId);
	}

	/**
	 * Sets the commercial volume of the trees that get heights (every tree of the initial scene,
	 * the living trees later) with the merchantable volume predictor (dm3 to m3).
	 */
	@Override
	protected void setTreeVolumes(ExtPlot plot) {
		// The predictor registered under this id must be a MerchantableVolumePredictor, every plot
		// a VolumableStand and every tree a QcTree, or the casts fail.
		MerchantableVolumePredictor predictor = (MerchantableVolumePredictor) getPredictor(PelraTecPredictorID.MERCHANTABLE_VOLUME_PREDICTOR);
		for (Tree t : plot.isInitialScene() ? plot.getAllTrees() : plot.getTrees()) {
			QcTree tree = (QcTree) t;
			// Example: a prediction of 350 dm3 is stored as 0.35 m3.
			tree.setCommercialVolumeM3(predictor.predictTreeCommercialUnderbarkVolumeDm3((VolumableStand) plot, tree) * .001);
		}
	}

}
