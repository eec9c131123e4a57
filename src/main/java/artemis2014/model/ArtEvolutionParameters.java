/*
 * Reads event rows for each time step through the inherited list loader and turns each row into an
 * ArtEvolutionElement, adding two optional flags from columns 6 and 7 to the fields the parent
 * already parsed.
 */
package artemis2014.model;

import java.io.IOException;

import pelratec.model.QcEvolutionParameters;
import pelratec.model.QcEvolutionParametersList;

/**
 * The ArtEvolutionParameters class stores the info for the events at each time step..
 *
 */

public final class ArtEvolutionParameters  extends QcEvolutionParametersList {


	public ArtEvolutionParameters(ArtEvolutionElement evolParameters) {
		super(evolParameters);
	}

	public ArtEvolutionParameters(String filename) throws IOException {
		super(filename);
	}

	
	@Override
	protected QcEvolutionParameters deserializeFromRecord(Object[] rowObjects)  {
		QcEvolutionParameters element = super.deserializeFromRecord(rowObjects);
		int applyBeechBarkDisease =0;
		if( rowObjects.length > 6)  {
			// The cell is replaced in the array by its parsed Double, and the int cast truncates,
			// so 1 or 1.9 gives true while 0, 0.5 or 2 gives false; a missing column leaves the
			// flag false.
			rowObjects[6] = Double.parseDouble(rowObjects[6].toString());
			applyBeechBarkDisease = (int) ((double) ((Double) rowObjects[6]));
		}
		boolean isApplyBeechBarkDisease = false;
		if (applyBeechBarkDisease == 1)  {
			isApplyBeechBarkDisease = true;
		}
		int applyABCDQuality=0;
		if( rowObjects.length > 7)  {
			rowObjects[7] = Double.parseDouble(rowObjects[7].toString());
			applyABCDQuality = (int) ((double) ((Double) rowObjects[7]));
		}
		boolean isApplyABCDQuality =  false;
		if (applyABCDQuality == 1)  {
			isApplyABCDQuality =  true;
		}
		return new ArtEvolutionElement(element.getInitialDate(),
				element.getNbSteps(),
				element.isGoingToBeSpruceBudwormDefoliated(),
				element.isGoingToBeSprayedWithPesticide(),
				element.isGoingToBeInterventionResult(),
				element.getTreatment(),
				isApplyBeechBarkDisease,
				isApplyABCDQuality);

	}

	
}
