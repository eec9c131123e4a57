/*
 * Defines the Artemis-2014 model: it registers its label bundle and builds, from the settings, the
 * predictors its scenes use. The settings' stochastic flag goes to the sapling predictors, and the
 * biomass and first-quality predictors get the Monte Carlo settings of their own variance source.
 * The method provider and the typed settings are exposed to the scene and statistics code.
 */
package artemis2014.model;

import java.util.Random;

import jeeb.lib.util.Translator;

import canforservutility.predictor.biomass.lambert2005.Lambert2005BiomassPredictor;

import pelratec.model.QcCompositeStand.PelraTecPredictorID;
import pelratec.model.QcModel;
import pelratec.predictor.firstquality.PelraTecFirstQualityPredictor;

import quebecmrnfutility.predictor.deadwood.ResefDeadWoodPredictor;
import quebecmrnfutility.predictor.hdrelationships.generalhdrelation2014.HD2014Predictor;
import quebecmrnfutility.predictor.saplings.PowerSaplingBasalAreaPredictor;
import quebecmrnfutility.predictor.saplings.PowerSaplingNumberPredictor;
import quebecmrnfutility.predictor.volumemodels.merchantablevolume.MerchantableVolumePredictor;

import repicea.simulation.MonteCarloSettings.MonteCarloVarSource;

/**
 * The Artemis-2014 model: its settings and the predictors its scenes use.
 */
public class ArtModel extends QcModel {

	/** The generator of the model's random draws. */
	public static final Random RANDOM = new Random();

	/** The modules of the model, with their id in the parameter tables. */
	public static enum ModuleID {
		/**
		 * The ids are the module column of the parameter, effect and covariance tables.
		 */
		DBH_GROWTH(1),
		MORTALITY(2),
		RECRUITMENT_PRESENCE(3),
		RECRUITMENT_DBH(4);

		private final int id;

		ModuleID(int id) {
			this.id = id;
		}

		public int getId() {return id;}
	}

	/** The last cut before the initial inventory: one or two steps back. */
	public static enum EffectIntervention {CUT_1, CUT_2}

	public ArtModel(ArtInitialParameters settings) {
		super(settings);
		Translator.addBundle("artemis2014/model/ArtemisLabels");
		boolean stochastic = settings.isStochastic();
		setPredictor(PelraTecPredictorID.HD_RELATIONSHIP, new HD2014Predictor());
		setPredictor(PelraTecPredictorID.BIOMASS_PREDICTOR, new Lambert2005BiomassPredictor(settings.getSimulationSettings().getMonteCarloSettings(MonteCarloVarSource.Biomass)));
		// Both sapling predictors take the same stochastic flag as the run.
		setPredictor(PelraTecPredictorID.SAPLINGBASALAREA_PREDICTOR, new PowerSaplingBasalAreaPredictor(stochastic));
		setPredictor(PelraTecPredictorID.SAPLINGDENSITY_PREDICTOR, new PowerSaplingNumberPredictor(stochastic));
		setPredictor(PelraTecPredictorID.DEADWOODBIOMASS_PREDICTOR, new ResefDeadWoodPredictor());
		setPredictor(PelraTecPredictorID.ABCD_FIRST_QUALITY_PREDICTOR, new PelraTecFirstQualityPredictor(settings.getSimulationSettings().getMonteCarloSettings(MonteCarloVarSource.TreeQuality)));
		setPredictor(PelraTecPredictorID.MERCHANTABLE_VOLUME_PREDICTOR, new MerchantableVolumePredictor());
	}

	/**
	 * A field initializer, so it is set after the super constructor returns and before the rest of
	 * this constructor runs.
	 */
	private final ArtMethodProvider methodProvider = new ArtMethodProvider();

	@Override
	public ArtMethodProvider getMethodProvider() {return methodProvider;}

	@Override
	public ArtInitialParameters getSettings() {
		// The cast holds because the constructor only accepts ArtInitialParameters.
		return (ArtInitialParameters) super.getSettings();
	}

}
