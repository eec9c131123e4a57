/*
 * Holds the Artemis-2014 scene, extending QcCompositeStand with stratum attributes and the module
 * parameters each plot uses. Parameters are kept per plot (ArtStand) in maps keyed by module id,
 * filled by the setters and read back by the getters, which return null for a plot never set. The
 * stratum attributes sit in one Immutable instance that the class exposes to subclasses and that
 * callers fill in through it. Tree lookups by status name and the deterministic-correction flag
 * both come from the inherited scene and the model settings.
 */
package artemis2014.model;

import alvivia.defaulttype.Tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pelratec.model.QcCompositeStand;

import repicea.math.Matrix;
import repicea.math.SymmetricMatrix;
import repicea.simulation.covariateproviders.treelevel.TreeStatusProvider.StatusClass;

/**
 * The scene of Artemis-2014: the plots of the stratum and the module parameters of each plot.
 */
public class ArtCompositeStand extends QcCompositeStand {

	/**
	 * The stratum attributes: climate change rates (per year, temperature in degrees C and
	 * precipitation as a proportion), the last cut and spruce budworm outbreak before the
	 * inventory.
	 */
	protected static class Immutable {
		/**
		 * Only getters are defined for the first three fields, so they are filled by writing
		 * through getImmutable.
		 */
		public double meanTempAnnIncreaseRate;
		public double meanPrecipAnnIncreaseRate;
		public ArtModel.EffectIntervention initLastCutTime;
		public Integer initLastTbeTime;
	}

	/**
	 * A single instance for the life of the scene; getImmutable hands out this instance, so any
	 * change made through it is seen by every getter.
	 */
	private final Immutable immutable = new Immutable();
	/**
	 * The first key is the plot, the second the module id (as in ArtModel.ModuleID); the maps
	 * below follow the same layout.
	 */
	private final Map<ArtStand, Map<Integer, Matrix>> fixedEffects = new HashMap<ArtStand, Map<Integer, Matrix>>();
	private final Map<ArtStand, Map<Integer, List<Integer>>> effects = new HashMap<ArtStand, Map<Integer, List<Integer>>>();
	private final Map<ArtStand, Map<Integer, Matrix>> covarianceParameters = new HashMap<ArtStand, Map<Integer, Matrix>>();
	private final Map<ArtStand, Map<Integer, List<String>>> covarianceParameterDesc = new HashMap<ArtStand, Map<Integer, List<String>>>();
	/**
	 * Keyed by plot only: one factor per plot, not per module.
	 */
	private final Map<ArtStand, Matrix> growthWithinTreeChol = new HashMap<ArtStand, Matrix>();

	public ArtCompositeStand(ArtModel model) {
		super(model);
	}

	/**
	 * Returns the shared instance itself, so writes to its fields change this scene's attributes.
	 */
	protected Immutable getImmutable() {return immutable;}

	public double getMeanTempAnnIncreaseRate() {return immutable.meanTempAnnIncreaseRate;}

	public double getMeanPrecipAnnIncreaseRate() {return immutable.meanPrecipAnnIncreaseRate;}

	public ArtModel.EffectIntervention getInitLastCutTime() {return immutable.initLastCutTime;}

	public void setInitLastTbeTime(Integer tbe) {immutable.initLastTbeTime = tbe;}

	/** No spruce budworm defoliation is planned in the scenario. */
	public boolean isGoingToBeDefoliated() {return false;}

	/**
	 * Always false for this scene, as is isGoingToBeDefoliated.
	 */
	public boolean isSBWDefoliated() {return false;}

	/**
	 * The deterministic correction of the residual variance applies to deterministic runs.
	 */
	public boolean isDeterministicCorrectionEnabled() {return !getModel().getSettings().isStochastic();}

	/** Returns the trees of this status class ("alive", "dead"...) of every plot. */
	public Collection<Tree> getTrees(String status) {
		// The name must match a StatusClass constant exactly (case included); Enum.valueOf throws
		// IllegalArgumentException otherwise.
		return getTrees(StatusClass.valueOf(status));
	}

	/** Null until set for this plot. */
	protected Map<Integer, Matrix> getFixedEffectsParameterEstimatesForThisStand(ArtStand stand) {return fixedEffects.get(stand);}

	protected void setFixedEffectsParameterEstimatesForThisStand(ArtStand stand, int module, Matrix parameters) {
		// Creates the plot's module map on first use; a second call with the same module replaces
		// the earlier vector, a different module adds beside it.
		fixedEffects.computeIfAbsent(stand, k -> new HashMap<Integer, Matrix>()).put(module, parameters);
	}

	protected Map<Integer, List<Integer>> getEffectsForThisStand(ArtStand stand) {return effects.get(stand);}

	protected void setEffectsForThisStand(ArtStand stand, int module, List<Integer> moduleEffects) {
		effects.computeIfAbsent(stand, k -> new HashMap<Integer, List<Integer>>()).put(module, moduleEffects);
	}

	protected Map<Integer, Matrix> getCovarianceParameterEstimatesForThisStand(ArtStand stand) {return covarianceParameters.get(stand);}

	protected void setCovarianceParameterEstimatesForThisStand(ArtStand stand, int module, Matrix parameters) {
		covarianceParameters.computeIfAbsent(stand, k -> new HashMap<Integer, Matrix>()).put(module, parameters);
	}

	protected Map<Integer, List<String>> getCovarianceParameterDescForThisStand(ArtStand stand) {return covarianceParameterDesc.get(stand);}

	protected void setCovarianceParameterDescForThisStand(ArtStand stand, int module, List<String> desc) {
		covarianceParameterDesc.computeIfAbsent(stand, k -> new HashMap<Integer, List<String>>()).put(module, desc);
	}

	protected Matrix getGrowthWithinTreeCovarianceMatrixCholeskyForThisStand(ArtStand stand) {return growthWithinTreeChol.get(stand);}

	/**
	 * Stores the lower Cholesky factor of this within-tree covariance matrix of diameter growth.
	 */
	protected void setGrowthWithinTreeCovarianceMatrixCholeskyForThisStand(ArtStand stand, SymmetricMatrix matrixR) {
		// The factor is computed when stored, so the getter returns the lower triangle, not the
		// covariance matrix that was passed in.
		growthWithinTreeChol.put(stand, matrixR.getLowerCholTriangle());
	}

}
