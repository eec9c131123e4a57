/*
 * Checks the rules the hydraulic simulation rests on, directly on cells and on a small hand-built
 * plant: water balance and the CFL limit of the explicit step, the semi-implicit update,
 * irreversible loss of conductance and the cavitation flux, soil evaporation against PET, the
 * stomatal regulation keywords, and hourly disaggregation of a day. Each test builds its own plant
 * with buildPlant, so no test sees another's water state. The noon hour and the writing central
 * come from shared helpers; writing is disabled throughout, so nothing is written to disk.
 */
package alvivia.lib.planthydraulics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import alvivia.lib.planthydraulics.climate.PHClimateDay;
import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.climate.PHListOfHours;
import alvivia.lib.planthydraulics.loader.PHPlantSoilIds;
import alvivia.lib.planthydraulics.parameter.PHApoplasmParameters;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.parameter.PHSoilParameters;
import alvivia.lib.planthydraulics.parameter.PHSymplasmParameters;
import alvivia.lib.planthydraulics.stomatalregulationtype.GSRegulRamp;
import alvivia.lib.planthydraulics.stomatalregulationtype.GSRegulSigmoid;
import alvivia.lib.planthydraulics.stomatalregulationtype.GSRegulTurgor;
import alvivia.lib.planthydraulics.stomatalregulationtype.StomatalRegulationTypeFactory;
import alvivia.lib.planthydraulics.writer.WritingCentral;
import jeeb.lib.util.Vertex2d;

/**
 * The rules the simulation rests on: water balance of the explicit step, the semi-implicit step,
 * irreversible loss of conductance, stomatal regulation keywords, climate disaggregation.
 */
public class PHHydraulicsRulesTest {

	/**
	 * Shared day of climate, disaggregated both by noon and by disaggregationGivesTheDay.
	 */
	private static final PHClimateDay DAY = new PHClimateDay(2021, 180, 12, 28, 20, 40, 90, 60, 25, 45, 60, 0, 2);

	/** One trunk, one leaf, one ECOS soil, as PHEcosComparison. */
	private static PHPlant buildPlant() throws Exception {
		// The trunk is linked to the leaf and then to the soil, which also goes into the pixel and
		// the site.
		PHOrgan trunk = new PHOrgan(1, "Trunk", new PHApoplasmParameters(1552510.0, 0.0, 21.28, 15.53, 0.0, 60.0, -3.4),
				new PHSymplasmParameters(824630.0, 0.0, 84.3, -2.1, 10.0, 3.0, 2.7));
		PHEvaporativeSiteParameters esp = new PHEvaporativeSiteParameters(1458.0, 0.0, 18.9, 20.0, 200.0, 2.1, 1.46,
				0.006, 25.0, 17.0, StomatalRegulationTypeFactory.decode("GS_REGUL_SIGMOID(-2.07,-2.62)"), 45.0, 1.0);
		PHLeaf leaf = new PHLeaf(1, "Leaf", new PHApoplasmParameters(14580.0, 0.0, 52.5, 1.46, 0.0, 60.0, -3.4),
				new PHSymplasmParameters(43750.0, 0.0, 18.9, -2.1, 10.0, 3.0, 10.5), esp,
				new PHLeafAdditionalParameters(37.5, 1.2, 4.8));
		PHCell.link(trunk, leaf);
		PHPixel pixel = new PHPixel(1);
		PHSoilConductanceEquations eq = new PHSoilConductanceEquations(0.28, 0.10, 2.0, 0.0005, 0.5, 5.0, "ECOS_MODE");
		// The two water contents are computed with the same four curve parameters that the
		// conductance equations receive, so the soil's thresholds lie on its own retention curve.
		PHSoil soil = new PHSoil(1, "Soil", new PHSoilParameters(3.0E6, -0.01, 1, 0.373, 0.373, 0.0, 0.373,
				PHTools.calculate_thetaAtGivenWaterPotential(0.033, 2.0, 0.0005, 0.28, 0.10),
				PHTools.calculate_thetaAtGivenWaterPotential(1.5, 2.0, 0.0005, 0.28, 0.10), 0.28, 0.10, 1.75,
				"ECOS_MODE", eq), 0.373);
		pixel.addSoil(soil);
		PHCell.link(trunk, soil);
		PHSite site = new PHSite(48.73, 6.23, 0, 1.75, 1.0, 30.0, 1.5);
		site.addSoil(soil);
		// A single pair puts the whole root fraction, 1.0, in soil 1.
		List<Vertex2d> ids = new ArrayList<>();
		ids.add(new Vertex2d(1, 1.0));
		PHSpecies species = new PHSpecies(1, 0.0002, 0.97, 1.0, 45.0, 5.0, false, -1, -1, -1, -1, 40.0, 45.0);
		PHPlant plant = new PHPlant(1, trunk, species, 1, new PHPlantSoilIds(1, 1, ids), 1.75, 15.0, -1.0, 16.27, 10.5);
		site.addPlant(plant);
		return plant;
	}

	private static PHClimateHour noon() {
		// Takes the thirteenth of the 24 disaggregated hours of DAY.
		return PHClimateHour.disaggregate(48.73, 6.23, 0, DAY, PHListOfHours.LOH_24).get(12);
	}

	private static WritingCentral noWriting(PHPlant plant) throws Exception {
		// The writing central sits on a throwaway site of its own with writing disabled, so the
		// steps produce no files.
		PHSite site = new PHSite(0, 0, 0, 1, 1, 1, 1);
		return new WritingCentral(site, "WRITING_DISABLED", "", "", 0.01);
	}

	/**
	 * Total water over every cell of the plant, for the balance check.
	 */
	private static double totalWater(PHPlant plant) {
		double q = 0;
		for (PHCell c : plant.getCellList())
			q += c.getWaterQuantity();
		return q;
	}

	@Test
	public void explicitStepKeepsTheWaterBalance() throws Exception {
		PHPlant plant = buildPlant();
		// Cavitation releases water into a cell (see lossOfConductanceNeverDecreases), which would
		// break the balance, so it is turned off here.
		plant.computeCavitation = false;
		WritingCentral wc = noWriting(plant);
		PHClimateHour h = noon();
		// A 0.01 s step, far below the 1200 s step that makes explicitStepAbortsAboveTheCFLLimit
		// fail.
		double dt = 0.01;
		for (int i = 0; i < 20; i++) {
			double before = totalWater(plant);
			plant.evolveLargeTimeStep(0, 1, 12 * 3600, dt, dt, h, h, 1, true, wc);
			double sinks = 0;
			for (PHCell c : plant.getCellList())
				sinks += c.getSinkSum();
			// A positive sink proves that water actually moves, so the balance check is not
			// trivially met by an idle plant.
			assertTrue(sinks > 0);
			// what leaves the soil reaches the leaf or the sink
			assertEquals(-sinks * dt, totalWater(plant) - before, 1e-6 * sinks * dt);
		}
	}

	@Test
	public void explicitStepAbortsAboveTheCFLLimit() throws Exception {
		PHPlant plant = buildPlant();
		PHClimateHour h = noon();
		try {
			// The same call as in the balance test, but with 1200 where that test passes 0.01; it
			// must throw with a message containing "cfl problem".
			plant.evolveLargeTimeStep(0, 1, 0, 1200, 1200, h, h, 1, true, noWriting(plant));
			fail("expected a CFL error");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cfl problem"));
		}
	}

	@Test
	public void semiImplicitStepMovesTowardTheNeighbours() throws Exception {
		// one cell, capacitance 10, one link of conductance 2 to a cell at -1 MPa, sink 0.5 mmol/s
		PHApoplasm a = new PHApoplasm(1, "a", new PHApoplasmParameters(100, 0, 2, 10, 0, 60, -3));
		a.setConductanceSum(2);
		a.setConductanceTimesPotentialSum(2 * -1.0);
		a.setSinkSum(0.5);
		a.updateWaterPotential_semiImplicit(5);
		// (10/5 * 0 - 2 - 0.5) / (10/5 + 2)
		assertEquals(-0.625, a.getWaterPotential(), 1e-12);
		// The water quantity drops by the capacitance times the change in potential: 10 * 0.625 =
		// 6.25 from 100.
		assertEquals(100 - 6.25, a.getWaterQuantity(), 1e-9);
		// a long step reaches the equilibrium of the link and the sink, where an explicit step
		// would diverge
		a.updateWaterPotential_semiImplicit(1e9);
		// As the step grows, the 10/dt terms vanish and the potential tends to (-2 - 0.5) / 2 =
		// -1.25.
		assertEquals(-1.25, a.getWaterPotential(), 1e-6);

		// in a plant, 1200 s steps stay stable: the leaf potential lies between the soil and the
		// lowest potential of the pressure-volume curve
		PHPlant plant = buildPlant();
		PHClimateHour h = noon();
		plant.evolveLargeTimeStep(0, 1, 12 * 3600, 3600, 1200, h, h, 1, false, noWriting(plant));
		double leaf = plant.getLeaves().get(0).getWaterPotential();
		// The string form of the leaf potential is the assertion message, so a failure shows the
		// value reached.
		assertTrue("" + leaf, leaf < -0.01 && leaf > -4);
	}

	@Test
	public void soilEvaporationStaysUnderThePotentialEvaporation() throws Exception {
		PHPlant plant = buildPlant();
		// Takes the first cell that is a PHSoil; get throws if the plant has none.
		PHSoil soil = (PHSoil) plant.getCellList().stream().filter(c -> c instanceof PHSoil).findFirst().get();
		// The soil's conductance is computed for the noon hour before its evaporation is asked
		// for.
		soil.computeConductance(noon(), plant);
		// 0.001 mm over 1 m2 is 1e-3 L, about 55.6 mmol, so the bound scales with the soil's
		// footprint.
		double pet_mm = 0.001;
		double e = PHSoil.evaporation(soil, pet_mm, 30, 25, 30, 0, 3600);
		assertTrue(e > 0);
		// 1 mm over 1 m2 is 1e6/18 mmol
		assertTrue("" + e, e <= pet_mm * soil.getFootPrint_m2() * 1e6 / 18);
	}

	@Test
	public void lossOfConductanceNeverDecreases() {
		PHApoplasm a = new PHApoplasm(1, "a", new PHApoplasmParameters(100, 0, 10, 1, 0, 60, -3));
		// The field is set directly, without an update step, to place the cell at a chosen
		// potential.
		a.waterPotential = -3;
		a.computePercentLossConductance(null);
		assertEquals(50, a.percentLossOfConductance, 1e-9);
		a.computeConductance(null, null);
		assertEquals(5, a.getConductance(), 1e-9);
		// The minimum is recorded at -3, so the later rise to -0.5 must not lower the loss below
		// 50.
		a.updateWaterPotentialMinEverReached();
		a.waterPotential = -0.5;
		a.computePercentLossConductance(null);
		assertEquals(50, a.percentLossOfConductance, 1e-9);
		a.waterPotential = -3.5;
		a.computePercentLossConductance(null);
		// Going below the recorded minimum, to -3.5, raises the loss again.
		assertTrue(a.percentLossOfConductance > 70);
		// below the lowest potential reached, cavitation releases water into the cell
		a.computeKCavitation(10);
		assertTrue(a.KCavitation > 0);
		assertEquals(a.KCavitation * 0.5, a.computeCavitationFlux(10), 1e-12);
	}

	@Test
	public void regulationKeywords() throws Exception {
		// The long RAMP spelling is accepted with a space after the comma, while GS_REGUL_RAMP, a
		// one-argument SIGMOID and non-numeric arguments must all fail with "could not decode".
		assertTrue(StomatalRegulationTypeFactory.decode("GS_REGUL_TURGOR") instanceof GSRegulTurgor);
		assertTrue(StomatalRegulationTypeFactory.decode("GS_REGUL_SIGMOID(-2.07,-2.62)") instanceof GSRegulSigmoid);
		assertTrue(StomatalRegulationTypeFactory.decode("GS_REGULATION_RAMP(-1, -2.5)") instanceof GSRegulRamp);
		for (String bad : new String[] { "GS_REGUL_RAMP(-1,-2)", "GS_REGUL_SIGMOID(-2.07)", "GS_REGUL_SIGMOID(a,b)" }) {
			try {
				StomatalRegulationTypeFactory.decode(bad);
				fail("expected an error for " + bad);
			} catch (Exception e) {
				assertTrue(e.getMessage().contains("could not decode"));
			}
		}
	}

	@Test
	public void disaggregationGivesTheDay() {
		// Same place and day as noon, but the third argument is 1 instead of 0.
		List<PHClimateHour> hours = PHClimateHour.disaggregate(48.73, 6.23, 1, DAY, PHListOfHours.LOH_24);
		assertEquals(24, hours.size());
		double temp = 0, pet = 0;
		for (PHClimateHour h : hours) {
			// Dividing each hour by 24 makes temp the daily mean, which must lie strictly between
			// the day's minimum and maximum.
			temp += h.temp / 24;
			pet += h.pet_mm;
			assertTrue(h.rh >= DAY.minRH && h.rh <= DAY.maxRH);
			assertTrue(h.vpd >= 0);
		}
		assertTrue(temp > DAY.minTemp && temp < DAY.maxTemp);
		// The hourly PET must add back to the daily PET within 5 %.
		assertEquals(DAY.PET, pet, 0.05 * DAY.PET);
		assertTrue(DAY.PET > 0);
		// dark at night, bright at noon
		assertEquals(0, hours.get(1).PAR, 0);
		assertTrue(hours.get(13).PAR > 500 && hours.get(13).rg_W > 200);
		// under the midnight sun the day's PET is spread over the hours too
		double polarPet = 0;
		// At latitude 80 on this day the sun does not set, and the hourly PET must still sum to
		// the day's.
		for (PHClimateHour h : PHClimateHour.disaggregate(80, 6.23, 1, DAY, PHListOfHours.LOH_24))
			polarPet += h.pet_mm;
		assertEquals(DAY.PET, polarPet, 0.05 * DAY.PET);
	}
}
