/*
 * Reads the example scenario into ArtEvolutionParameters and checks one period's fields. It also
 * checks that each record's values reproduce the file's columns in order.
 */
package artemis2014.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The README's example scenario is read and each period's record gives its line back.
 */
public class ArtEvolutionParametersTest {

	@Test
	public void scenarioIsReadAndWrittenBack() throws Exception {
		ArtEvolutionParameters scenario = new ArtEvolutionParameters("examples/artemis2014/scenario.csv");
		assertEquals(2, scenario.size());
		ArtEvolutionElement second = (ArtEvolutionElement) scenario.get(1);
		assertEquals(2025, second.getInitialDate());
		assertEquals("CPR", second.getTreatment());
		assertEquals(false, second.isApplyBeechBarkDisease());
		assertEquals(true, second.isApplyABCDQuality());
		// The columns are year, steps, three 0/1 flags, treatment, then beech bark and quality as
		// 0 or 1. An empty treatment comes back as an empty string.
		assertEquals(Arrays.asList(2015, 2, 0, 0, 0, "", 1, 0), scenario.get(0).getRecord().getValues());
		assertEquals(Arrays.asList(2025, 3, 1, 1, 1, "CPR", 0, 1), second.getRecord().getValues());
	}

}
