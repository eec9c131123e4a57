/*
 * Models one plant as a network of hydraulic cells hanging from a trunk cell, and advances its
 * water state through time. The constructor walks the trunk with a task that fills the shared
 * cellList (soil cells included) and the leaves list, and every later loop reads these lists. For
 * deciduous species, computePhenology updates a potential leaf area once per day, and
 * computeLeafArea spreads that area over the leaves, reduced by drought defoliation.
 * evolveLargeTimeStep splits a climate interval into small steps with interpolated climate. Each
 * step runs an explicit or a semi-implicit update of sinks, fluxes, cavitation, potentials,
 * capacitance and conductance, then passes the plant to the optional result collector and to the
 * WritingCentral.
 */
package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateDay;
import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.forcepssureau.SureauClassOutput;
import alvivia.lib.planthydraulics.loader.PHPlantSoilIds;
import alvivia.lib.planthydraulics.task.BuildCellListTask;
import alvivia.lib.planthydraulics.task.CellLevelWritingTask;
import alvivia.lib.planthydraulics.task.FluxesTask;
import alvivia.lib.planthydraulics.task.PHTask;
import alvivia.lib.planthydraulics.task.SemiImplicitFluxesTask;
import alvivia.lib.planthydraulics.task.ToStringTask;
import alvivia.lib.planthydraulics.writer.PlantDayYearAggregator;
import alvivia.lib.planthydraulics.writer.WritingCentral;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.List;

// =========================================================================
// Data structure for the Plant
// =========================================================================
public class PHPlant {

	/**
	 * Identifier shown in toString and in the exception thrown by setPhenologyDates; setId can
	 * change it after construction.
	 */
	private int id;

	/**
	 * Root of the cell tree: the cell list build, flux tasks, printing and runTask all start here
	 * with a null parent; getTrunk casts it to PHOrgan, so it must be one.
	 */
	private PHCell trunk;
	private PHSpecies species;
	private int pixelId;
	private PHPlantSoilIds plantSoilIds;
	private double footPrint_m2;
	private double plantHeight;
	private double microClimateHeight;
	/**
	 * Derived once in the constructor from the plant height; it is not updated if the height
	 * changes later.
	 */
	private double rootDepth;
	private double KRootToTrunkTotalInitial;

	/**
	 * Full-canopy leaf area; phenology divides it by the species' NbDayLaiMax to get daily
	 * leaf-out and senescence steps.
	 */
	private double leafAreaMax;

	// list of all the cells including soil cells
	private ArrayList<PHCell> cellList = new ArrayList<PHCell>();

	/**
	 * Filled with cellList by BuildCellListTask; leaf area setters, sums and the defoliation rule
	 * all iterate or index this list.
	 */
	private ArrayList<PHLeaf> leaves = new ArrayList<PHLeaf>();

	public static double maxCapacitance = 1E07;

	/**
	 * -1 means unknown; computePhenology sets it from the temperature sum unless setPhenologyDates
	 * already gave a date.
	 */
	private int leafUnfoldingDate = -1;
	/**
	 * Set to unfolding day plus NbDayLaiMax; leaf-out growth stops on this day.
	 */
	private int leafFullyExpandedDate = -1;

	/**
	 * Replaced by day 280 on the first phenology call if still -1.
	 */
	private int leafSenescenceDate = -1;
	/**
	 * Passed to every organ's energy balance; 1.0 unless setLightAvailability changes it.
	 */
	private double lightAvailability = 1.0;
	/**
	 * Running sum of daily mean temperatures over viable days, compared with the species' Fcrit to
	 * trigger unfolding.
	 */
	private double phenology_tSum;
	/**
	 * Zero means not yet computed; once set on the first growth day it is reused for the rest of
	 * leaf-out.
	 */
	private double phenology_leafAreaDailyIncrement;
	private double phenology_leafAreaDailyDecrement;
	/**
	 * One-shot flags set true by the constructor; nothing in this class sets them back to true, so
	 * each reset happens at most once per plant object.
	 */
	private boolean phenology_leafAreaResetNeededAtSenescenceTime;
	private boolean phenology_leafAreaResetNeededBeforeUnfoldingDate;

	/**
	 * Guards against repeated calls on the same day of year, so the temperature sum and area steps
	 * are applied once per day.
	 */
	private int phenology_prevDoy = -1;// last doy the phenology was computed

	private double potentialPhenologyLeafArea; // leaf area w/o drought-induced
												// defoliation

	public boolean computeCavitation = true;
	/**
	 * Recomputed from zero by each computeLeafArea call.
	 */
	private double defoliationPercentage; // in %, up to 100

	private PlantDayYearAggregator plantDayYearAggregator;
	/**
	 * Only isDead turns this off; the semi-implicit step then skips the soil update and the state
	 * refresh that follows it.
	 */
	public boolean pumpsFromSoil = true; // the plant extracts water from the
											// soil or not; set to false when an
											// apoplasm reaches
											// pumpFromSoilPLCTreshhold

	public static double pumpFromSoilPLCTreshhold = 99.99;

	public PHPlant(int id, PHCell trunk, PHSpecies species, int pixelId, PHPlantSoilIds plantSoilIds, double footPrint_m2,
			double plantHeight, double microClimateHeight, double KRootToTrunkTotalInitial, double leafAreaMax)
			throws Exception {
		this.id = id;
		this.trunk = trunk;
		this.species = species;
		this.pixelId = pixelId;
		this.plantSoilIds = plantSoilIds;
		this.footPrint_m2 = footPrint_m2;
		this.plantHeight = plantHeight;
		this.microClimateHeight = microClimateHeight;
		// Root depth scales the species' maximum root depth by relative height; for example,
		// height 10 with species maximum height 20 and maximum depth 3 gives 1.5.
		this.rootDepth = (plantHeight / species.getMaxHeight()) * species.getRoot_maxDepth();
		this.KRootToTrunkTotalInitial = KRootToTrunkTotalInitial;

		this.leafAreaMax = leafAreaMax;
		// Starts at full area; deciduous plants are zeroed by computePhenology before unfolding,
		// while evergreens keep this value.
		this.potentialPhenologyLeafArea = leafAreaMax;

		// fills cellList and the list of leaves
		trunk.runTask(null, new BuildCellListTask(cellList, leaves));

		// Armed so that the pre-unfolding and end-of-senescence resets each run once.
		this.phenology_leafAreaResetNeededBeforeUnfoldingDate = true;
		this.phenology_leafAreaResetNeededAtSenescenceTime = true;

	}

	/**
	 * Creates the per-plant result collector; without this call forcepsSureauPlantResult stays
	 * null and small steps skip updating it.
	 */
	public void setForcepsSureauMode() {
		this.forcepsSureauPlantResult = new SureauClassOutput();
	}

	/**
	 * Updates potentialPhenologyLeafArea for one climate day through four phases: before
	 * unfolding, leaf-out, full canopy and senescence; computeLeafArea then turns this potential
	 * into leaf areas.
	 */
	public void computePhenology(PHClimateDay climDay) throws Exception {
		// Evergreen species leave the potential area at its value from construction and their
		// dates untouched.
		if (!this.species.isDeciduous())
			return;// evergreen like

		if (this.phenology_prevDoy != -1 && this.phenology_prevDoy == climDay.doy)
			return; // already called in the same day (several times in a day)

		this.phenology_prevDoy = climDay.doy;

		// Daily mean temperature; for example, max 20 and min 10 give 15.
		double temp = (climDay.maxTemp + climDay.minTemp) / 2;

		// default senescence date
		if (this.leafSenescenceDate == -1)
			this.leafSenescenceDate = 280;

		// if not already defined by setPhenologyDates()
		if (leafUnfoldingDate == -1) {
			// The whole mean is added, not the excess over Tbase; with Tbase 5, a day at 15 adds
			// 15, and a day at 4 adds nothing.
			if (temp >= this.species.getTbase() && climDay.doy >= this.species.getDayStart()) {// temp
																								// viable

				this.phenology_tSum += (temp);

				// For example, unfolding on day 100 with NbDayLaiMax 30 sets full expansion to day
				// 130.
				if (this.phenology_tSum >= this.species.getFcrit()) {
					leafUnfoldingDate = climDay.doy;
					leafFullyExpandedDate = leafUnfoldingDate + this.species.getNbDayLaiMax();
				}
			}
		}

		// Leaves exist from the unfolding day on; earlier days, or days with no unfolding date
		// yet, fall to the reset branch below.
		if (leafUnfoldingDate != -1 && climDay.doy >= leafUnfoldingDate) {

			if (climDay.doy < leafFullyExpandedDate) {

				if (this.phenology_leafAreaDailyIncrement == 0d) {
					// compute only once when unfolding
					// Linear leaf-out; e.g. leafAreaMax 30 m2 over 30 days adds 1 m2 a day. The
					// value is kept on later days because it is computed only while still zero.
					this.phenology_leafAreaDailyIncrement = getLeafAreaMax() / this.species.getNbDayLaiMax();

				}

				// Starting from zero after the pre-unfolding reset, days 100 to 129 add 30
				// increments and reach leafAreaMax.
				this.potentialPhenologyLeafArea += this.phenology_leafAreaDailyIncrement;

			} else {

				// Between full expansion and the senescence date no branch runs, so the area holds
				// steady.
				if (climDay.doy >= this.leafSenescenceDate) {
					// Senescence lasts NbDayLaiMax days from the senescence date, with the same
					// slope as leaf-out.
					if (climDay.doy < (this.leafSenescenceDate + this.species.getNbDayLaiMax())) {

						// compute only once when senescing
						if (this.phenology_leafAreaDailyDecrement == 0d) {

							this.phenology_leafAreaDailyDecrement = getLeafAreaMax() / this.species.getNbDayLaiMax();

						}

						// Clamped at zero so the potential area never goes negative if the
						// decrements overshoot.
						this.potentialPhenologyLeafArea =

								Math.max(0d,
										this.potentialPhenologyLeafArea - this.phenology_leafAreaDailyDecrement);
					} else {

						// After the senescence period, leaf areas and the potential area are
						// zeroed once.
						if (this.phenology_leafAreaResetNeededAtSenescenceTime) {
							resetLeavesArea();

							this.phenology_leafAreaResetNeededAtSenescenceTime = false;
						}

					}

				}

			}
		} else {
			// Zeroes the canopy once before leaf-out so growth starts from zero area.
			if (this.phenology_leafAreaResetNeededBeforeUnfoldingDate) {
				resetLeavesArea();

				this.phenology_leafAreaResetNeededBeforeUnfoldingDate = false;
			}

		}

	}

	/**
	 * Divides the potential area equally among the leaves and scales it by defoliation; for
	 * example, potential 20 over 4 leaves with a first-leaf PLC of 25 gives 5 × 0.75 = 3.75 per
	 * leaf.
	 */
	public void computeLeafArea(boolean droughtInducedDefoliation) throws Exception {

		int nbLeaves = this.leaves.size();
		// With no leaves, setLeavesArea has nothing to set anyway.
		if (nbLeaves == 0)
			nbLeaves = 1;// avoids a division by zero

		this.defoliationPercentage = 0d;

		// A first-leaf PLC of 10 % or less causes no defoliation; above that, the whole PLC value
		// becomes the percentage.
		if (droughtInducedDefoliation && !this.leaves.isEmpty() && this.getLeaves().get(0).percentLossOfConductance > 10) {
			// defoliation follows the PLC of the first leaf
			this.defoliationPercentage = this.getLeaves().get(0).percentLossOfConductance;
		}

		// The floor keeps leaf areas non-negative if the percentage ever exceeds 100.
		double singleLeafArea = Math.max(0d,
				(potentialPhenologyLeafArea / nbLeaves) * (1d - defoliationPercentage / 100d));

		setLeavesArea(singleLeafArea);

	}

	/**
	 * Zeroes both each leaf symplasm area and the potential area, so the next phenology phase
	 * starts from zero.
	 */
	private void resetLeavesArea() {
		for (PHLeaf leaf : getLeaves()) {
			leaf.getSymplasm().area = 0d;

		}
		this.potentialPhenologyLeafArea = 0d;
	}

	private void setLeavesArea(double singleLeafArea) {
		for (PHLeaf leaf : getLeaves()) {
			leaf.getSymplasm().area = singleLeafArea;
		}

	}

	/**
	 * Prints each leaf's symplasm area, only when PHTools tracing is on.
	 */
	private void traceLeavesArea() {
		for (PHLeaf leaf : getLeaves()) {
			if (PHTools.traceOn)
				System.out.println("    leaf: " + leaf.getId() + ", area: " + leaf.getSymplasm().area);
		}
	}

	/**
	 * Fixes the phenology dates externally; a non -1 unfolding date makes computePhenology skip
	 * the temperature sum.
	 */
	public void setPhenologyDates(int leafUnfoldingDate, int leafFullyExpandedDate, int leafSenescenceDate)
			throws Exception {
		this.leafUnfoldingDate = leafUnfoldingDate;
		this.leafFullyExpandedDate = leafFullyExpandedDate;
		this.leafSenescenceDate = leafSenescenceDate;

		// Each flag is 1 when its date is given; for example, (100, 130, -1) gives 1, 1, 0 and
		// throws, while all -1 restores the automatic dates.
		int lud = leafUnfoldingDate != -1 ? 1 : 0;
		int lfed = leafFullyExpandedDate != -1 ? 1 : 0;
		int lsd = leafSenescenceDate != -1 ? 1 : 0;

		// does not accept some (-1) and some not (correct dates)
		boolean datesAreCoherent = (lud == lfed) && (lud == lsd);

		if (!datesAreCoherent) {
			throw (new Exception("PHPlant.computePhenology() Error for plant id: " + this.id
					+ ", leafUnfoldingDate, leafFullyExpandedDate and leafSenescenceDate must be all given or all -1"));

		}

	}

	/**
	 * Returns true if all apoplasm cells are over the mortality PLC threshold.
	 * pumpsFromSoil gets false as soon as one apoplasm cell reaches
	 * pumpFromSoilPLCTreshhold.
	 *
	 * @param mortalityPLCThreshold
	 * @return
	 */
	public boolean isDead(double mortalityPLCThreshold) {

		// Counts apoplasm cells and those at or above the mortality threshold in one pass over
		// cellList.
		int nbApoplasm = 0;
		int nbEmbolised = 0;
		for (PHCell cell : this.cellList) {

			if (cell instanceof PHApoplasm) {
				nbApoplasm++;
				PHApoplasm a = (PHApoplasm) cell;
				if (a.percentLossOfConductance >= mortalityPLCThreshold) {
					nbEmbolised++;
				}
				// Side effect: one apoplasm at or above this threshold stops soil extraction, and
				// this method never turns it back on.
				if (a.percentLossOfConductance >= pumpFromSoilPLCTreshhold)
					pumpsFromSoil = false;
			}
		}

		// All apoplasm cells must be embolised; with no apoplasm cells, 0 equals 0 and the plant
		// counts as dead.
		return (nbApoplasm == nbEmbolised);
	}

	// ************************************************************************************************
	// * EVOLVE LARGE TIME STEP
	// ************************************************************************************************
	public double evolveLargeTimeStep(int simulationYear, int simulationDay, double time_s, double largeTimeStep,
			double smallTimeStep, PHClimateHour climHour, PHClimateHour nextClimHour, int timeSchemeOrder,
			boolean explicitScheme, WritingCentral writingCentral) throws Exception {

		// One climate object is reused and overwritten by interpolation on each small step.
		PHClimateHour interpolatedClimHour = new PHClimateHour();
		// The interpolation spans the whole large step, with climHour at relative time 0 and
		// nextClimHour at the end.
		double deltaTime_s = largeTimeStep;
		if (explicitScheme) {
			// Explicit scheme
			double t = 0;
			boolean writeCFL = true;
			// The step count is the ceiling of large over small; for example, 3600 s with 60 s
			// gives 60 steps, while 3600 s with 700 s gives 6 steps, ending 600 s past the
			// interval.
			while (t < largeTimeStep) {
				double relativeTime_s = t;
				PHClimateHour.interpolate(climHour, nextClimHour, deltaTime_s, relativeTime_s, interpolatedClimHour);

				evolveExplicitSmallTimeStep(simulationYear, simulationDay, time_s, smallTimeStep, interpolatedClimHour,
						timeSchemeOrder, true, writeCFL, writingCentral);
				// The CFL trace prints only on the first small step of each large step.
				writeCFL = false; // Write CFL only once per Large Time Step
				t += smallTimeStep;
				time_s += smallTimeStep;
			}
		} else {
			// Semi implicit scheme
			double t = 0;
			while (t < largeTimeStep) {
				double relativeTime_s = t;
				PHClimateHour.interpolate(climHour, nextClimHour, deltaTime_s, relativeTime_s, interpolatedClimHour);

				evolveSemiImplicitSmallTimeStep(simulationYear, simulationDay, time_s, smallTimeStep,
						interpolatedClimHour, writingCentral);

				t += smallTimeStep;
				time_s += smallTimeStep;

			}
		}
		// The caller continues from the time advanced by all small steps, which can exceed time_s
		// + largeTimeStep when the steps do not divide it.
		return time_s;

	}

	// Cavitation Debug

	private List<Double> getPLC_List() {
		// PLC of each apoplasm, in cellList order, so two snapshots can be compared index by
		// index.
		List<Double> l = new ArrayList<>();
		for (PHCell pc : cellList) {
			if (pc instanceof PHApoplasm) {
				PHApoplasm a = (PHApoplasm) pc;
				l.add(a.percentLossOfConductance);

			}
		}
		return l;
	}

	/**
	 * Largest PLC increase between two snapshots, with decreases ignored, floored at 1E-100 and at
	 * the running maximum passed in; the second list must be at least as long as the first.
	 */
	private double getDeltaPLCMax(double deltaPLCMax, List<Double> PLC_List_n, List<Double> PLC_List_np1) {
		double delta = 1E-100;
		for (int i = 0; i < PLC_List_n.size(); i++) {
			double d = PLC_List_np1.get(i) - PLC_List_n.get(i);
			delta = Math.max(delta, d);
		}
		delta = Math.max(deltaPLCMax, delta);
		return delta;
	}

	/**
	 * Regulation factor of each evaporative site, in cellList order.
	 */
	private List<Double> getGsRegulation_List() {
		List<Double> l = new ArrayList<>();
		for (PHCell pc : cellList) {
			if (pc instanceof PHEvaporativeSite) {
				PHEvaporativeSite a = (PHEvaporativeSite) pc;
				l.add(a.getRegulationFactor());

			}
		}
		return l;
	}

	/**
	 * Like getDeltaPLCMax, but takes absolute changes, so closing and reopening both count.
	 */
	private double getDeltaGsRegulationMax(double deltaGsRegulationMax, List<Double> GsRegulation_List_n,
			List<Double> GsRegulation_List_np1) {
		double delta = 1E-100;
		for (int i = 0; i < GsRegulation_List_n.size(); i++) {
			double d = Math.abs(GsRegulation_List_np1.get(i) - GsRegulation_List_n.get(i));
			delta = Math.max(delta, d);
		}
		delta = Math.max(deltaGsRegulationMax, delta);
		return delta;
	}

	public static int COUNT = 0;

	/**
	 * Prints the cell tree through ToStringTask, starting at the trunk.
	 */
	public void tracePlantInTerminal() throws Exception {
		this.trunk.runTask(null, new ToStringTask());
	}

	// ************************************************************************************************
	// * EVOLVE EXPLICIT SMALL TIME STEP
	// ************************************************************************************************
	private void evolveExplicitSmallTimeStep(int simulationYear, int simulationDay, double time_s,
			double explicitSmallTimeStep, PHClimateHour climHour, int timeSchemeOrder, boolean iTransient,
			boolean writeCFL, WritingCentral writingCentral) throws Exception {

		// reset sinks and fluxes, compute conductance for all cells

		for (PHCell pc : cellList) {

			// Sums are cleared so each step starts from zero; the cavitation loop below adds into
			// fluxSum.
			pc.setSinkSum(0d);
			pc.setFluxSum(0d);

			// -1 means the conductance has not been computed yet
			if (pc.getConductance() == -1d)
				pc.computeConductance(climHour, this);
		}

		// Energy balance, sinks and then fluxes through the trunk task, in this order, before any
		// state is changed.
		computeEnergyBalance(explicitSmallTimeStep, climHour);
		computeSink(explicitSmallTimeStep, climHour);

		computeFlux(timeSchemeOrder);

		// For each apoplasm: cavitation conductance, then the water lost by cavitation is added to
		// its flux sum, then its minimum potential is updated.
		if (computeCavitation) {
			for (PHCell pc : this.cellList) {
				if (pc instanceof PHApoplasm) {
					((PHApoplasm) pc).computeKCavitation(explicitSmallTimeStep);
					((PHApoplasm) pc).QlostByCavitation = ((PHApoplasm) pc).computeCavitationFlux(explicitSmallTimeStep);

					// We add that to the fluxSum of the site
					pc.fluxSum += ((PHApoplasm) pc).QlostByCavitation;

					((PHApoplasm) pc).updateWaterPotentialMinEverReached();
				}
			}
		}

		// Smallest stable time step over all cells; this runs after fluxes and before any state
		// update.
		double critical_dtCFL = computeCFL(writeCFL, explicitSmallTimeStep, time_s, timeSchemeOrder);

		// Aborts only for a finite positive limit below dt; NaN, MAX_VALUE (no cell gave a limit)
		// or a non-positive value pass. For example, a limit of 0.5 s with dt 1 s throws.
		if (!Double.isNaN(critical_dtCFL) && critical_dtCFL != Double.MAX_VALUE && critical_dtCFL > 0
				&& explicitSmallTimeStep > critical_dtCFL) {
			throw (new Exception("PHPlant.evolveExplicitSmallTimeStep() Simulation aborted, time_s: " + time_s
					+ ", cfl problem, your dt: " + explicitSmallTimeStep
					+ " is too large, should be lower than critical_dtCFL: " + critical_dtCFL));
		}

		// ------------------------------------------------------------------------------------
		// ---- Apply fluxes

		for (PHCell pc : this.cellList) {
			// Per cell: water quantity, then potential, then PLC, capacitance and conductance, so
			// the next step starts with conductances matching the new state.
			pc.updateWaterQuantity(explicitSmallTimeStep, timeSchemeOrder, iTransient);

			pc.computeWaterPotentialFromWaterQuantity(climHour);

			if (pc instanceof PHApoplasm)
				((PHApoplasm) pc).computePercentLossConductance(climHour);

			pc.computeCapacitance(climHour);

			pc.computeConductance(climHour, this);

		}

		// ------------------------------------------------------------------------------------------------------------------------------
		// ---- Prepare results

		if (forcepsSureauPlantResult != null) {
			// The result collector gets the start time of the step, while the writers below get
			// its end time.
			forcepsSureauPlantResult.update(this, simulationDay, climHour, time_s);
		}

		double time_s_atEndOfEvolveSmallTimeStep = time_s + explicitSmallTimeStep;

		writingCentral.writeInFiles(simulationYear, simulationDay, time_s_atEndOfEvolveSmallTimeStep, this, climHour,
				explicitSmallTimeStep);

	}

	// ************************************************************************************************
	// * EVOLVE SEMI-IMPLICIT SMALL TIME STEP
	// ************************************************************************************************

	private void evolveSemiImplicitSmallTimeStep(int simulationYear, int simulationDay, double time_s,
			double semiImplicitSmallTimeStep, PHClimateHour climHour, WritingCentral writingCentral) throws Exception {

		// -----------------------------------------------------------------------------------------------------------------------------------------
		// ---------- Compute Variables

		computeCapacitance(climHour);

		// Compute Energy Balance
		computeEnergyBalance(semiImplicitSmallTimeStep, climHour);

		// Soil cells are kept apart because they are updated from the flux balance after the plant
		// cells, not by the semi-implicit potential update.
		List<PHCell> cells_exceptSoil = new ArrayList<PHCell>();
		List<PHSoil> cells_soil = new ArrayList<PHSoil>();

		for (PHCell pc : this.cellList) {

			// Conductance sums are cleared before the first flux pass fills them.
			pc.setConductanceSum(0d);
			pc.setConductanceTimesPotentialSum(0d);
			// reset sinks and compute them
			pc.setSinkSum(0);
			// Sinks are reset and recomputed per cell here, rather than through computeSink.
			pc.computeSink(semiImplicitSmallTimeStep, climHour);

			// -1 means the conductance has not been computed yet
			if (pc.getConductance() == -1)
				pc.computeConductance(climHour, this);

			if (pc instanceof PHSoil) {
				cells_soil.add((PHSoil) pc);
			} else {
				cells_exceptSoil.add(pc);
			}

		}

		// Compute flux divergence, to evaluate the water potential (i+1)
		computeSemiImplicitFlux();

		// Only plant cells get the semi-implicit potential update, using the sums from the first
		// flux pass.
		for (PHCell pc : cells_exceptSoil) {
			if (pc instanceof PHApoplasm && computeCavitation) {
				// Trial potential without cavitation; if it falls below the historical minimum, a
				// cavitation conductance tied to that minimum is added before the real update.
				double newPsiWithoutCavit = pc.computeUpdatedWaterPotential_semiImplicit(semiImplicitSmallTimeStep);
				// if the water potential after the step is smaller than the
				// minimum of history
				if (newPsiWithoutCavit < pc.waterPotentialMinEverReached) {
					// add the cavitation conductance
					((PHApoplasm) pc).computeKCavitation(semiImplicitSmallTimeStep);

					// The cavitation conductance acts like an extra neighbour held at
					// waterPotentialMinEverReached.
					double kcav = ((PHApoplasm) pc).KCavitation;
					pc.addConductance(kcav);
					pc.addConductanceTimesPotential(kcav * pc.waterPotentialMinEverReached);
				}
			}
			// Update water potential
			pc.updateWaterPotential_semiImplicit(semiImplicitSmallTimeStep);

			// Evaluate the net flux
			pc.fluxSum = pc.conductanceTimesPotentialSum - pc.conductanceSum * pc.waterPotential;
		}

		// Cleared so the second flux pass, with the new plant potentials, starts from zero as the
		// first did.
		for (PHCell pc : this.cellList) {
			pc.setConductanceSum(0d);
			pc.setConductanceTimesPotentialSum(0d);
		}

		computeSemiImplicitFlux();

		// When extraction has stopped, soil cells keep their water, and PLC, capacitance and
		// conductance are not refreshed on this step.
		if (this.pumpsFromSoil) {
			for (PHCell pc : cells_soil) {
				// Net outflow is conductanceSum × potential − Σ(conductance × neighbour
				// potential); for example, 2 × (−0.5) − (−3) = 2, so the quantity drops by 2 × dt.
				double a = (pc.conductanceSum * pc.waterPotential);
				double b = pc.conductanceTimesPotentialSum;
				double soilFluxSum = a - b;
				pc.waterQuantity = pc.waterQuantity - soilFluxSum * semiImplicitSmallTimeStep;

				// Stored with the opposite sign of the outflow, as net inflow, so it matches the
				// plant cells' convention.
				pc.fluxSum = b - a;
				pc.computeWaterPotentialFromWaterQuantity(climHour);

			}

			// Refreshes every cell's PLC, capacitance and conductance from the new potentials,
			// then each apoplasm's minimum.
			for (PHCell pc : this.cellList) {
				if (pc instanceof PHApoplasm) {
					((PHApoplasm) pc).computePercentLossConductance(climHour);
				}
				pc.computeCapacitance(climHour);
				pc.computeConductance(climHour, this);

				if (computeCavitation && pc instanceof PHApoplasm)
					((PHApoplasm) pc).updateWaterPotentialMinEverReached();
			}

		}
		// -----------------------------------------------------------------------------------------------------------------------------------------
		// ---- Prepare results

		if (forcepsSureauPlantResult != null) {
			forcepsSureauPlantResult.update(this, simulationDay, climHour, time_s);
		}

		double time_s_atEndOfEvolveSmallTimeStep = time_s + semiImplicitSmallTimeStep;

		writingCentral.writeInFiles(simulationYear, simulationDay, time_s_atEndOfEvolveSmallTimeStep, this, climHour,
				semiImplicitSmallTimeStep);

	}
	// ************************************************************************************************
	// * Task Running Tools
	// ************************************************************************************************

	private void computeCapacitance(PHClimateHour climHour) {
		for (PHCell pc : this.cellList) {
			pc.computeCapacitance(climHour);
		}
	}

	/**
	 * Only PHOrgan cells run an energy balance; each gets the species and the plant's light
	 * availability.
	 */
	private void computeEnergyBalance(double explicitSmallTimeStep, PHClimateHour climHour) {
		for (PHCell pc : this.cellList) {
			if (pc instanceof PHOrgan) {
				PHOrgan organ = (PHOrgan) pc;
				organ.computeEnergyBalance(explicitSmallTimeStep, this.species, climHour, this.lightAvailability);

			}

		}
	}

	/**
	 * Adds each cell's sink for the step; callers clear sinkSum first.
	 */
	private void computeSink(double explicitSmallTimeStep, PHClimateHour climHour) {
		for (PHCell pc : cellList) {
			pc.computeSink(explicitSmallTimeStep, climHour);
		}
	}

	/**
	 * Flux computation walks the cell tree from the trunk with the chosen time scheme order.
	 */
	private void computeFlux(int timeSchemeOrder) throws Exception {
		this.trunk.runTask(null, new FluxesTask(timeSchemeOrder));
	}

	/**
	 * Semi-implicit flux pass over the tree, filling conductance and conductance-times-potential
	 * sums.
	 */
	private void computeSemiImplicitFlux() throws Exception {
		this.trunk.runTask(null, new SemiImplicitFluxesTask());
	}

	/**
	 * Returns the smallest per-cell CFL step, or Double.MAX_VALUE when no cell reports a smaller
	 * one.
	 */
	private double computeCFL(boolean writeCFL, double smallTimeStep, double time_s, int timeSchemeOrder)
			throws Exception {
		// Compute the CFL limit and display it (so you can monitor
		// quantitatively the quality of your numerical simulation)
		double dtCFL = Double.MAX_VALUE;
		PHCell cellWithMinCFL = null;
		for (PHCell pc : cellList) {
			if (pc.getTimeStepCFL() < dtCFL) {
				dtCFL = pc.getTimeStepCFL();
				cellWithMinCFL = pc;// the cell which determines the CFL limit
			}
		}

		// No cell gives a limit below Double.MAX_VALUE when cellWithMinCFL stays null
		if (writeCFL && PHTools.traceOn && cellWithMinCFL != null)
			System.out.println("PHPlant, CFL LIMIT IS " + dtCFL + " second in cell " + cellWithMinCFL.getName());

		return dtCFL;
	}

	/**
	 * Runs any task over the cell tree, starting at the trunk with a null parent.
	 */
	public void runTask(PHTask task) throws Exception {
		this.trunk.runTask(null, task);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLightAvailability(double lightAvailability) {
		this.lightAvailability = lightAvailability;
	}

	public int getLeafUnfoldingDate() {
		return this.leafUnfoldingDate;
	}

	public int getLeafFullyExpandedDate() {
		return this.leafFullyExpandedDate;
	}

	public int getLeafSenescenceDate() {
		return this.leafSenescenceDate;
	}

	public double getLightAvailability() {
		return this.lightAvailability;
	}

	/**
	 * The cast fails with ClassCastException if the trunk is not a PHOrgan.
	 */
	public PHOrgan getTrunk() {
		return (PHOrgan) this.trunk;

	}

	// -----------
	private BufferedWriter plantLevelWriter;
	private BufferedWriter plantLevelAggregatedWriter;
	private CellLevelWritingTask cellLevelWritingTask;
	/**
	 * Day and time of the last plant-level line written.
	 */
	private int memoSimulationDay;
	private double memoTime_s;

	/**
	 * Must be called before writePlantLevelLine, which writes to plantLevelWriter.
	 */
	public void setWriters(BufferedWriter plantLevelWriter, BufferedWriter plantLevelAggregatedWriter,
			CellLevelWritingTask cellLevelWritingTask) {

		this.plantLevelWriter = plantLevelWriter;
		this.plantLevelAggregatedWriter = plantLevelAggregatedWriter;

		this.cellLevelWritingTask = cellLevelWritingTask;

	}

	public BufferedWriter getPlantLevelWriter() {
		return plantLevelWriter;
	}

	public BufferedWriter getPlantLevelAggregatedWriter() {
		return plantLevelAggregatedWriter;
	}

	public CellLevelWritingTask getCellLevelWritingTask() {
		return cellLevelWritingTask;
	}

	/**
	 * Tracked per plant object, so each plant writes its header once.
	 */
	private boolean plantLevelHeaderWritten;

	// Daily Writing Tools
	public void writePlantLevelLine(int simulationDay, double time_s) throws Exception {
		String SEP = ";";

		if (!this.plantLevelHeaderWritten) {
			String header = "simulationDay" + SEP + "time_s" + SEP + "rootToLeafHydraulicConductance" + SEP
					+ "soilToLeafHydraulicConductance" + SEP + "trunkApoplasmPLC" + SEP + "leafApoplasmPLC";
			this.plantLevelWriter.write(header);
			this.plantLevelWriter.newLine();
			this.plantLevelHeaderWritten = true;
		}

		// PLANT LEVEL LINE
		double axialHydraulicResistance = 0d;
		double soilConductanceSum = 0;
		double soilToLeafHydraulicConductance = 0d;
		double trunkApoplasmPLC = 0d;
		double leafApoplasmPLC = 0d;

		for (PHCell pc : this.cellList) {
			// Apoplasm and leaf symplasm conductances are treated as resistances in series; for
			// example, conductances 2 and 4 give resistance 0.5 + 0.25 = 0.75.
			if (pc instanceof PHApoplasm || (pc instanceof PHSymplasm && ((PHSymplasm) pc).getOrgan() instanceof PHLeaf))
				axialHydraulicResistance += 1 / pc.conductance;

			// Soil conductances are summed as parallel paths.
			if (pc instanceof PHSoil) {
				soilConductanceSum += pc.conductance;
			}

			if (pc instanceof PHLeaf) {
				// the last leaf found is written
				leafApoplasmPLC = ((PHLeaf) pc).percentLossOfConductance;
			}

		}

		// With resistance 0.75, conductance is 1/0.75 ≈ 1.33; with no such cells, Java double
		// division gives Infinity.
		double rootToLeafHydraulicConductance = 1 / axialHydraulicResistance;
		trunkApoplasmPLC = getTrunk().percentLossOfConductance;

		// Soil resistance is added in series; with axial resistance 0.75 and soil sum 1, this
		// gives 1/1.75 ≈ 0.571.
		soilToLeafHydraulicConductance = 1 / (axialHydraulicResistance + (1 / soilConductanceSum));

		String line = "" + simulationDay + SEP + time_s + SEP + rootToLeafHydraulicConductance + SEP
				+ soilToLeafHydraulicConductance + SEP + trunkApoplasmPLC + SEP + leafApoplasmPLC;
		this.plantLevelWriter.write(line);
		this.plantLevelWriter.newLine();
		// Remembered so later readers can get the day and time of this line.
		this.memoSimulationDay = simulationDay;
		this.memoTime_s = time_s;

	}

	/**
	 * Stomatal transpiration of each leaf plus the sink of each symplasm cell; the sinks must be
	 * current for the step.
	 */
	public double getTranspiration() {
		double transpiration = 0d;
		for (PHCell pc : this.cellList) {
			if (pc instanceof PHLeaf)
				transpiration += ((PHLeaf) pc).getEvaporativeSite().getLeafStomatalTranspiration();

			if (pc instanceof PHSymplasm)
				transpiration += pc.getSinkSum();

		}

		return transpiration;
	}

	/**
	 * Same as getTranspiration but without symplasm sinks.
	 */
	public double getStomatalTranspiration() {
		double transpiration = 0d;
		for (PHCell pc : this.cellList) {
			if (pc instanceof PHLeaf)
				transpiration += ((PHLeaf) pc).getEvaporativeSite().getLeafStomatalTranspiration();
		}

		return transpiration;
	}

	public int getMemoSimulationDay() {
		return memoSimulationDay;
	}

	public double getMemoTime_s() {
		return memoTime_s;
	}

	private SureauClassOutput forcepsSureauPlantResult;

	public SureauClassOutput getForcepsSureauPlantResult() {
		return forcepsSureauPlantResult;
	}

	/**
	 * Lists each cell's conductance, only when PHTools tracing is on.
	 */
	public void traceAllConductances() {
		if (PHTools.traceOn)
			System.out.println("PHPlant.traceAllConductances()...");
		for (PHCell pc : this.cellList) {
			if (PHTools.traceOn)
				System.out.println(pc.getName() + "_" + pc.getId() + " conductance: " + pc.conductance);
		}
		if (PHTools.traceOn)
			System.out.println("...PHPlant.traceAllConductances()");

	}

	public PHSpecies getSpecies() {
		return species;
	}

	public int getPixelId() {
		return pixelId;
	}

	public PHPlantSoilIds getPlantSoilIds() {
		return plantSoilIds;
	}

	public double getFootPrint_m2() {
		return footPrint_m2;
	}

	public double getPlantHeight() {
		return plantHeight;
	}

	public double getMicroClimateHeight() {
		return microClimateHeight;
	}

	public double getRootDepth() {
		return rootDepth;
	}

	public double getKRootToTrunkTotalInitial() {
		return KRootToTrunkTotalInitial;
	}

	public double getLeafAreaMax() {
		return leafAreaMax;
	}

	/**
	 * Sum of the symplasm areas of all the leaves
	 */
	public double getLeafArea() {

		// Sums the symplasm areas, which computeLeafArea or the phenology resets last set.
		double leafArea = 0d;
		for (PHLeaf leaf : getLeaves()) {
			leafArea += leaf.getSymplasm().area;

		}

		return leafArea;
	}

	public ArrayList<PHLeaf> getLeaves() {
		return leaves;
	}

	public ArrayList<PHCell> getCellList() {
		return cellList;
	}

	public double getPhenology_tSum() {
		return phenology_tSum;
	}

	public PlantDayYearAggregator getPlantDayYearAggregator() {
		return plantDayYearAggregator;
	}

	public void setPlantDayYearAggregator(PlantDayYearAggregator plantDayYearAggregator) {
		this.plantDayYearAggregator = plantDayYearAggregator;

	}

	public double getDefoliationPercentage() {
		return defoliationPercentage;
	}

	@Override
	public String toString() {
		return "PHPlant id: " + id;
	}

}
