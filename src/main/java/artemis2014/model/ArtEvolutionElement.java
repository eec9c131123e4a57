package artemis2014.model;

import artemis2014.extension.ioformat.ArtExportTool;

import pelratec.model.QcEvolutionParameters;

import repicea.io.GExportFieldDetails;
import repicea.io.GExportRecord;
import repicea.util.REpiceaTranslator;

/**
 * The ArtEvolutionElement class stores the parameters relative to the event that will take place at a given date. In addition,
 * also stores a boolean for estimating the beech bark disease attack vis-à-vis the BBD submodule.
 * 
 */
public class ArtEvolutionElement extends QcEvolutionParameters {

	
	/**
	 * Both flags default to false and are exported as 1 or 0.
	 */
	private boolean applyBeechBarkDisease = false;
	private boolean applyABCDQuality = false;
	
	
	/**
	 * Constructor.
	 * @param year the initial date
	 * @param numberSteps the time interval
	 * @param isGoingToBeSBWDefoliated tells if the stand is going to be defoliated by the spruce budworm
	 * @param isApplyBeechBarkDisease tells if the beech bark disease must be applied
	 * @param applyABCDQuality tells if the tree quality with A-B-C-D must be applied
	 */
	public ArtEvolutionElement(int year, int numberSteps, boolean isGoingToBeSBWDefoliated, boolean isApplyBeechBarkDisease, boolean applyABCDQuality) {
		super(year, numberSteps, isGoingToBeSBWDefoliated);
		this.applyBeechBarkDisease = isApplyBeechBarkDisease;
		this.applyABCDQuality = applyABCDQuality;
	}

	protected ArtEvolutionElement(int year, int numberSteps, boolean isGoingToBeSBWDefoliated, boolean isGoingToBeSprayed, boolean isInterventionResult, Object treatment, boolean applyBeechBarkDisease, boolean applyABCDQuality) {
		super(year, numberSteps, isGoingToBeSBWDefoliated, isGoingToBeSprayed, isInterventionResult, treatment);
		this.applyBeechBarkDisease = applyBeechBarkDisease;
		this.applyABCDQuality = applyABCDQuality;
	}
	
	
	@Override
	public ArtEvolutionElement clone() {
		return (ArtEvolutionElement) super.clone();
	}

	/**
	 * Returns true if the BBD module has to be applied.
	 * 
	 * @return a boolean
	 */
	public boolean isApplyBeechBarkDisease() {
		return applyBeechBarkDisease;
	}

	/**
	 * Set true if BBD module must be applied and false otherwise.
	 * 
	 * @param isApplyBeechBarkDisease a boolean
	 * @return a boolean (as a confirmation)
	 */
	public boolean setApplyBeechBarkDisease(boolean isApplyBeechBarkDisease) {
		// Returns the argument it was given, not the previous value.
		this.applyBeechBarkDisease = isApplyBeechBarkDisease;
		return isApplyBeechBarkDisease;
	}

	/**
	 * Returns true if A-B-C-D quality of tree submodule has to be applied.
	 * 
	 * @return a boolean
	 */
	public boolean isApplyABCDQuality() {
		return applyABCDQuality;
	}

	/**
	 * Set true if A-B-C-D quality in tree has to be applied and false otherwise.
	 * 
	 * @param applyABCDQuality a boolean
	 * 
	 */
	public void setApplyABCDQuality(boolean applyABCDQuality) {
		this.applyABCDQuality = applyABCDQuality;
	}

	/**
	 * The two fields are appended after the parent's fields, beech bark disease first.
	 * ArtEvolutionParameters reads them back from columns 6 and 7 in this order, so the two must
	 * change together.
	 */
	@Override
	public GExportRecord getRecord()  {
		GExportRecord r = super.getRecord();
		// 1 stands for true and 0 for false; the reader treats only 1 as true.
		int bool = 0;
		if (isApplyBeechBarkDisease())  {
			bool = 1;
		} else {
			bool = 0;
		}
		r.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtExportTool.ArtFieldName.BeechBarkDisease), bool));
		if (isApplyABCDQuality())  {
			bool = 1;
		} else {
			bool = 0;
		}
		r.addField(new GExportFieldDetails(REpiceaTranslator.getString(ArtExportTool.ArtFieldName.ApplyABCDQuality), bool));
		return r;
	}
}
