/*
 * Checks the constant parameter tables that ArtInitialParameters builds: their sizes, one
 * parameter block and one covariance label. It then checks that applyAlternateParameters makes FE2
 * and FE3 share the very objects held for FEX and FEY, while m_oFilterCovSt keeps its own. It also
 * checks how code text maps to Art2014PotentialVegetation, including codes imputed to another type
 * and unknown codes.
 */
package artemis2014.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import artemis2014.model.ArtConstantInitialParameters.Art2014PotentialVegetation;

public class ArtConstantInitialParametersTest {

	/**
	 * Row keys of the tables, equal to the vegetation codes; the second test shows FE2 is 3 and
	 * FEY is 29.
	 */
	private static final int FE2 = 3, FE3 = 4, FEX = 28, FEY = 29;

	@Test
	public void tablesLoadAndAlternateParametersReplaceFE2AndFE3() throws Exception {
		ArtConstantInitialParameters p = new ArtInitialParameters().getConstantInitialParameters();
		assertEquals(22, p.speciesMap.size());
		assertEquals(13, p.groupTagMap.size());
		assertEquals(29, p.vIndexEssGroup.size());
		// The second key is a module id; FE2's DBH growth block has 3 rows.
		assertEquals(3, p.m_oParameters.get(FE2, ArtModel.ModuleID.DBH_GROWTH.getId()).m_iRows);
		assertEquals("SP(POW)", p.m_oParamCovariance.getDesc(FE2, ArtModel.ModuleID.DBH_GROWTH.getId()).get(2));
		assertTrue(p.m_oMinMaxBasalAreaParameters.containsKey("RE2"));
		// Saved before the swap to show that this entry is left unchanged afterward.
		Object covStFE2 = p.m_oFilterCovSt.get(FE2, 1);

		p.applyAlternateParameters();

		// assertSame checks identity: after the swap, FE2 reads the FEX entries and FE3 the FEY
		// entries in every table listed.
		assertSame(p.m_oParameters.get(FEX, 1), p.m_oParameters.get(FE2, 1));
		assertSame(p.m_oParameters.get(FEY, 2), p.m_oParameters.get(FE3, 2));
		assertSame(p.m_oEffects.get(FEX, 1), p.m_oEffects.get(FE2, 1));
		assertSame(p.m_oParamCovariance.get(FEY, 1), p.m_oParamCovariance.get(FE3, 1));
		assertSame(p.m_oOmega.get(FEX, 4), p.m_oOmega.get(FE2, 4));
		assertSame(p.m_oFilterMeanNb.get(FEY, 3), p.m_oFilterMeanNb.get(FE3, 3));
		assertSame(p.m_oSpeciesGroupDummyMap.get(FEX), p.m_oSpeciesGroupDummyMap.get(FE2));
		assertSame(p.m_oFilterCovNb.get(FEX, 1), p.m_oFilterCovNb.get(FE2, 1));
		assertSame(p.m_oFilterCovNb.get(FEY, 1), p.m_oFilterCovNb.get(FE3, 1));
		assertSame(covStFE2, p.m_oFilterCovSt.get(FE2, 1));
	}

	@Test
	public void potentialVegetationCodesAndImputations() {
		// Lookup accepts lower case and a trailing character (fe2x gives FE2). Some codes are
		// imputed to another type, and an unknown code gives null.
		assertEquals(3, Art2014PotentialVegetation.getPotentialVegetation("fe2x").getCode());
		assertEquals(29, Art2014PotentialVegetation.getPotentialVegetation("FEY").getCode());
		assertSame(Art2014PotentialVegetation.RS2, Art2014PotentialVegetation.getPotentialVegetation("ME1"));
		assertSame(Art2014PotentialVegetation.RB1, Art2014PotentialVegetation.getPotentialVegetation("RB52"));
		assertSame(Art2014PotentialVegetation.MS2, Art2014PotentialVegetation.getPotentialVegetation("MS4"));
		assertNull(Art2014PotentialVegetation.getPotentialVegetation("XX1"));
		assertEquals(34, ArtConstantInitialParameters.getPotentialVegetationCodes().size());
		assertTrue(ArtConstantInitialParameters.getPotentialVegetationCodes().contains("RS7"));
	}

}
