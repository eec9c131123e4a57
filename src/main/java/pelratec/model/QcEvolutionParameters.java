/*
 * Describes one scenario period that cannot change after construction. getRecord writes it as a
 * six-column row, and QcEvolutionParametersList reads it back relying on that same column order.
 */
package pelratec.model;

import alvivia.util.extendeddefaulttype.ExtEvolutionParameters;

import repicea.io.GExportFieldDetails;
import repicea.io.GExportRecord;

/**
 * The events of one period of a scenario: its first year, its number of steps, spruce budworm
 * defoliation, spraying, whether it starts with an intervention and the treatment.
 */
public class QcEvolutionParameters extends ExtEvolutionParameters {

	private final int initialDate;
	private final int nbSteps;
	private final boolean spruceBudwormDefoliated;
	private final boolean sprayed;
	private final boolean interventionResult;
	/**
	 * Any object is accepted; only its toString reaches the exported record.
	 */
	private final Object treatment;

	public QcEvolutionParameters(int year, int numberSteps, boolean isGoingToBeSBWDefoliated) {
		// Short form: no spraying, no intervention and no treatment.
		this(year, numberSteps, isGoingToBeSBWDefoliated, false, false, null);
	}

	public QcEvolutionParameters(int year, int numberSteps, boolean isGoingToBeSBWDefoliated, boolean isGoingToBeSprayed, boolean isInterventionResult, Object treatment) {
		this.initialDate = year;
		this.nbSteps = numberSteps;
		this.spruceBudwormDefoliated = isGoingToBeSBWDefoliated;
		this.sprayed = isGoingToBeSprayed;
		this.interventionResult = isInterventionResult;
		this.treatment = treatment;
	}

	public int getInitialDate() {return initialDate;}

	public int getNbSteps() {return nbSteps;}

	public boolean isGoingToBeSpruceBudwormDefoliated() {return spruceBudwormDefoliated;}

	public boolean isGoingToBeSprayedWithPesticide() {return sprayed;}

	public boolean isGoingToBeInterventionResult() {return interventionResult;}

	public Object getTreatment() {return treatment;}

	@Override
	public QcEvolutionParameters clone() {
		return (QcEvolutionParameters) super.clone();
	}

	/**
	 * The six columns a scenario file holds, in its order; booleans as 1 or 0.
	 */
	@Override
	public GExportRecord getRecord() {
		// Example: year 2015, 2 steps, defoliated, no treatment gives 2015, 2, 1, 0, 0 and an
		// empty string.
		GExportRecord r = new GExportRecord();
		r.addField(new GExportFieldDetails("Year", initialDate));
		r.addField(new GExportFieldDetails("NbSteps", nbSteps));
		r.addField(new GExportFieldDetails("SBWDefoliation", spruceBudwormDefoliated ? 1 : 0));
		r.addField(new GExportFieldDetails("Spraying", sprayed ? 1 : 0));
		r.addField(new GExportFieldDetails("Intervention", interventionResult ? 1 : 0));
		// A null treatment is written as an empty string, which the reader turns back into null.
		// Any other treatment is written through toString, so it comes back as a String.
		r.addField(new GExportFieldDetails("Treatment", treatment == null ? "" : treatment.toString()));
		return r;
	}

}
