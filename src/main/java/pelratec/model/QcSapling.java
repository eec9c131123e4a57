/*
 * Represents a sapling class of a plot. Dbh, cover type and number are fixed at creation, while
 * the height and biomass fields start at 0 and are filled in later. It takes the plot's subject
 * and realization ids for the height model and maps its cover type to a biomass species.
 */
package pelratec.model;

import canforservutility.predictor.biomass.lambert2005.Lambert2005Tree;

import lerfob.carbonbalancetool.interfaces.CATSapling;

import quebecmrnfutility.predictor.saplings.PowerSaplingBasalAreaAndDensityCompatiblePlot.CoverType;

import repicea.simulation.hdrelationships.HDRelationshipTree;

/**
 * A sapling of a plot of the QC simulators, as predicted by the sapling models. Its height and
 * biomass are set by the plot.
 */
public abstract class QcSapling implements HDRelationshipTree, Lambert2005Tree {

	private final QcPlot plot;
	private final double dbhCm;
	private final CoverType coverType;
	private final double number;
	protected double heightM;
	protected double aboveGroundBiomassMg;
	protected double foliageBiomassMg;

	protected QcSapling(QcPlot plot, double dbhCm, CoverType coverType, double number) {
		this.plot = plot;
		this.dbhCm = dbhCm;
		this.coverType = coverType;
		this.number = number;
	}

	@Override
	public double getDbhCm() {return dbhCm;}

	@Override
	public double getHeightM() {return heightM;}

	@Override
	public String getSubjectId() {return plot.getSubjectId();}

	@Override
	public int getMonteCarloRealizationId() {return plot.getMonteCarloRealizationId();}

	@Override
	public Enum<?> getHDRelationshipTreeErrorGroup() {return coverType;}

	/**
	 * Every sapling uses the single error term index 0, whatever the date.
	 */
	@Override
	public int getErrorTermIndex() {return 0;}

	/** The sapling's species for the biomass model: that of its cover type. */
	@Override
	public Lambert2005Species getLambert2005Species() {
		// Black spruce and fir map to their own species; every other cover type, and a null one,
		// is treated as sugar maple.
		return coverType == CoverType.BlackSpruce ? Lambert2005Species.BlackSpruce : coverType == CoverType.Fir ? Lambert2005Species.BalsamFir : Lambert2005Species.SugarMaple;
	}

	/** Returns the sapling as the carbon accounting tool reads it. */
	public CATSapling muteToCATSapling() {
		// The biomass is copied at this call, so the returned view keeps this value even if the
		// sapling's biomass is set again later.
		final double biomass = aboveGroundBiomassMg;
		return new CATSapling() {
			@Override
			public double getAboveGroundBiomassMg() {return biomass;}

			@Override
			public double getNumber() {return number;}
		};
	}

}
