package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateDay;
import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.climate.PHListOfHours;
import alvivia.lib.planthydraulics.climate.PHRainInterception;
import alvivia.lib.planthydraulics.microclimate.MicroClimateCorrector;
import alvivia.lib.planthydraulics.microclimate.MicroClimateMeanMonthTemperatureCalculator;
import alvivia.lib.planthydraulics.writer.WritingCentral;
import alvivia.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.util.Log;

/**
 * Runs a site's plants, soils and pixels through climate days, hour by hour. It handles rain
 * interception, infiltration, phenology, plant hydraulics and optional soil evaporation, and sends
 * results to WritingCentral.
 */
public class PHSureauSimulator {

	public static final String FULL_MODE = "FULL_MODE";
	public static final String ECOS_MODE = "ECOS_MODE";

	private PHSite site;
	
	// Simulation settings
	private double mortalityPLCThreshold;
	private double smallTimeStep; // Numerical method time step (3600 s or less)
	private boolean explicitScheme;        
	private double percentOfRainExclusion; // how much rain is excluded (%)
	private boolean droughtInducedDefoliation;
	private String writingFrequency;
	private String writingPrefix;
	private String sureauOutputFolder;

	private List<Double> dailyThroughfalls;
	private List<Double> dailyETPs;	
	
	private WritingCentral writingCentral;
	
	private boolean continueSimulationEvenIfAllPlantsAreDead;
	
	// Options
	private boolean microClimateActivated;
	private boolean soilEvaporationActivated;
	private boolean betaRootProfileActivated;
	private boolean cavitationFluxActivated;
	
	
	
   	/**
   	 * Defaults: 1200 s small steps, which divide the 3600 s hourly step, implicit scheme, all
   	 * options off, no rain exclusion.
   	 */
   	public PHSureauSimulator (PHSite site, double mortalityPLCThreshold) throws Exception {
		this (site, mortalityPLCThreshold,
				1200., 
				false,
				false, // microClimateActivated,
				false, // soilEvaporationActivated,
				false, // betaRootProfileActivated,
				false, // cavitationFluxActivated,
				0., // percentOfRainExclusion,
				false, // droughtInducedDefoliation,
				"3600",
				"",
				""
				); // default settings
	}
	
	/**
	 * Constructor.
	 */
	public PHSureauSimulator (PHSite site, 
							  double mortalityPLCThreshold, 
							  double smallTimeStep, 
							  boolean explicitScheme,
							  boolean microClimateActivated,
							  boolean soilEvaporationActivated,
							  boolean betaRootProfileActivated,
							  boolean cavitationFluxActivated,
							  double percentOfRainExclusion,
							  boolean droughtInducedDefoliation,
							  String writingFrequency, 
							  String writingPrefix, 
							  String sureauOutputFolder) throws Exception {

		this.site = site;
		this.mortalityPLCThreshold = mortalityPLCThreshold;
		this.smallTimeStep = smallTimeStep;
		this.explicitScheme = explicitScheme;
		this.microClimateActivated = microClimateActivated;
		this.soilEvaporationActivated = soilEvaporationActivated;
		this.betaRootProfileActivated = betaRootProfileActivated;
		this.cavitationFluxActivated = cavitationFluxActivated;
		this.percentOfRainExclusion = percentOfRainExclusion;
		this.droughtInducedDefoliation = droughtInducedDefoliation;
		this.writingFrequency = writingFrequency; 
		this.writingPrefix = writingPrefix;
		this.sureauOutputFolder = sureauOutputFolder;

		// Runs before WritingCentral is created, so a root profile mismatch throws before any
		// writer exists.
		check_betaRootProfile_plantRootFractionInVoxels_consistency ();

		// Writings interface !
		this.writingCentral = new WritingCentral (site, writingFrequency, writingPrefix, sureauOutputFolder, smallTimeStep);

		dailyThroughfalls = new ArrayList<Double> ();
		dailyETPs = new ArrayList<Double> ();
		
		// Options are pushed only to the plants and soils present at construction time.
		for (PHPlant p : site.getPlants ()) {
			p.computeCavitation = cavitationFluxActivated;
		}

		for (PHSoil s : site.getSoils ()) {
			s.betaRootProfileActivated = betaRootProfileActivated;
		}

	}
	
	/**
	 * Checks that the root distribution of each plant is coherent with the
	 * betaRootProfile option.
	 */
	private void check_betaRootProfile_plantRootFractionInVoxels_consistency () throws Exception {
		for (PHPlant plant : site.getPlants ()) {
			plant.getPlantSoilIds().checkCoherenceWithBetaRootProfile (betaRootProfileActivated);
		}
	}
	
	/**
	 * True only intended for toolbox usage and seed management ! 
	 */
	public void setContinueSimulationEvenIfAllPlantsAreDead (boolean continueSimulationEvenIfAllPlantsAreDead) {
		this.continueSimulationEvenIfAllPlantsAreDead = continueSimulationEvenIfAllPlantsAreDead;
	}
	
	/**
	 * Return a map with an id -> zero double for each pixel. Used to initialise
	 * leaf water quantity maps.
	 */
	private Map<Integer, Double> initPixelMap() {
		Map<Integer, Double> map = new HashMap<Integer, Double>();
		for (PHPixel pixel : site.getPixels()) {
			map.put(pixel.getId(), 0.);
		}
		return map;
	}

	

	/**
	 * Runs day after day with the same climatic parameters until no plant is alive.
	 */
	public void runConstantClimate (PHClimateDay climDay, PHListOfHours loh) throws Exception {

		try {
			// The daily mean stands in for the monthly mean, e.g. min 10 and max 20 give 15.
			double meanMonthTemperature = (climDay.minTemp+climDay.maxTemp)/2.;
			
			// Disaggregated once, and the same hours are reused every day.
			List<PHClimateHour> climHours = PHClimateHour.disaggregate(site.getLatitude(), site.getLongitude(), 
					site.getTimeZone(), climDay, loh);

			Map<Integer, Double> waterStoredOnLeavesAtEndOfDay = initPixelMap ();

			// Simulation: take all the days in turn until there are no more alive trees
			long security = 2000;
			int cpt = 0;
			int simulationDay = 0;

			while (! site.getAlivePlants().isEmpty()) {
				simulationDay++;

				if (PHTools.traceOn) System.out.println();
				if (PHTools.traceOn) System.out.println("PHSureauSimulator.runConstantClimate(), simulationDay: " + simulationDay + "...");

				// condition constraint: loh.size() == 24 to force 24 hours on each calculation. 
				if(loh.size() != 24) {
					throw new Exception("PHSureauSimulator.runConstantClimate () is only available for 24 hours at this time; found: "+loh.size());
				}
				
				// With a constant climate, the next day's hour 0 is this day's hour 0.
				PHClimateHour nextDayClimHour_0 = climHours.get(0);
				int simulationYear = 0;

				waterStoredOnLeavesAtEndOfDay = runForOneDay (simulationYear, simulationDay, climDay.doy, 
						climDay, loh, climHours, nextDayClimHour_0, waterStoredOnLeavesAtEndOfDay, meanMonthTemperature);

				// Security... could be weak
				if (cpt++ > security) {
					throw new Exception ("PHSureauSimulator.runConstantClimate () simulation end could not be reached in "+ 
							security + " days, aborted ***");
				}
			}

			// Trace the plants, then close aggregator files
			for (PHPlant p : site.getPlants()) {
				p.tracePlantInTerminal();
			}
			writingCentral.closeAll ();


		} catch (Exception e) {
			// The exception is logged, the files are closed and the caller gets the exception.
			Log.println(Log.ERROR, "PHSureauSimulator.runConstantClimate ()", "Exception", e);
			if (PHTools.traceOn) System.out.println ("PHSureauSimulator.runConstantClimate () intercepted an exception");
			if (PHTools.traceOn) e.printStackTrace(System.out);
			writingCentral.closeAll ();
			throw e;
		}

	}

	

	/**
	 * Run for each climatic day of the given year.
	 */
	public void runForOneYear (int year, List<PHClimateDay> climDays, PHListOfHours loh) throws Exception {
		// Holds the previous iteration's next-day hours, so each day after the first is
		// disaggregated only once.
		List<PHClimateHour> climHours_memo = null;
		
		Map<Integer, Double> waterStoredOnLeavesAtEndOfDay = initPixelMap ();
		
				
		MicroClimateMeanMonthTemperatureCalculator meanMonthTemperatureCalculator =
				new MicroClimateMeanMonthTemperatureCalculator (climDays);
		
		
		
		for (int i=0; i<climDays.size (); i++) {
			// Assumes climDays starts on day 1 with no gaps. This index drives the month
			// temperature and month boundaries, while runForOneDay receives climDay.doy.
			int doy = i+1;
			
			double meanMonthTemperature = meanMonthTemperatureCalculator.getMeanMonthTemperature (year, doy);
			
			PHClimateDay climDay = climDays.get (i);
			
			boolean lastDayOfTheYear = i == climDays.size()-1;
			
			// For the last day of the year, nextDay is the same as the current day
			PHClimateDay nextDay = climDay;
			// On the last day, hour 0 of the same day stands in for the next day's hour 0.
			if (!lastDayOfTheYear) {
				nextDay = climDays.get (i+1); 
			}
			
			List<PHClimateHour> climHours =  null;
			
			
			// avoid re-building existing climHours as much as possible
			if (climHours_memo != null) {
				// reuse climHours of previous day as current climHours
				climHours = climHours_memo;
				
			} else {
				// climHours of current day
				climHours = PHClimateHour.disaggregate(site.getLatitude(), site.getLongitude(), 
						site.getTimeZone(), climDay, PHListOfHours.LOH_24);  
			}
			

			// climHours of next day (for its hour 0)
			List<PHClimateHour> nextDayClimHours = PHClimateHour.disaggregate(site.getLatitude(), site.getLongitude(), 
					site.getTimeZone(), nextDay, PHListOfHours.LOH_24);

			// remember for next iteration
			climHours_memo = nextDayClimHours;
			
			
			
			int simulationYear = year;				
			PHClimateHour nextDayClimHour_0 = nextDayClimHours.get (0);
			
			waterStoredOnLeavesAtEndOfDay = runForOneDay (
				simulationYear, 
				climDay.doy, // simulation day: day of year
				climDay.doy,
				climDay, 
				PHListOfHours.LOH_24, 
				climHours, 
				nextDayClimHour_0, 
				waterStoredOnLeavesAtEndOfDay, 
				meanMonthTemperature);

			// Leaving here also skips the monthly soil bookkeeping for this day.
			if (site.getAlivePlants().isEmpty () && !continueSimulationEvenIfAllPlantsAreDead) { break; }

			// Manage monthly water quantity on soil
			if (doy==1 || CalendarUtil.isLastDayOfMonth (year, doy)) {
				for (PHSoil soil : site.getSoils()) {
					soil.addMonthlyWaterQuantity ();
				}
			}
		}
		
		

	}

	/**
	 * Run the simulation for one day.
	 */
	public Map<Integer, Double> runForOneDay (
		int simulationYear,
		int simulationDay, 
		int doy, 
		PHClimateDay climDay, 
		PHListOfHours loh, 
		List<PHClimateHour> climHours, 
		PHClimateHour nextDayClimHour_0, 
		Map<Integer, Double> waterStoredOnLeavesAtEndOfDay, double meanMonthTemperature) throws Exception {
		
		try {
			
			// 3600 s or 1800 s or 7200 s... 
			double largeTimeStep = 3600 * loh.getStep (); 


			// Sums over all the pixels of the site
			double sum_evaporatedIntercepterWater_mm = 0.;
			double sum_deepDrainage_mm = 0.;  
			double sum_throughfall = 0;  // TODO: this is the total throughfall, not the avg on site  


			// rainfall on 24 h, provided by climate data
			double rainfall = climDay.ppt ; // in mm
			

			// Pixel level
			//=====================
			

			Map<Integer, Double> pixelTallestTreeHeight_map = new HashMap<Integer, Double> ();
			Map<Integer, Double> pixelLAI_map = new HashMap<Integer, Double> ();
			
			for (PHPixel pixel : site.getPixels()) {
				int pixelId = pixel.getId();

				// Rain interception on the daily rainfall
				PHRainInterception rainInterception = new PHRainInterception (site.getStorageCapacity ());
				
				// The pet used is the open field pet
				double throughfall = rainInterception.execute (pixel, pixel.getPlants(), rainfall, climDay.PET,
																waterStoredOnLeavesAtEndOfDay.get(pixelId)); // in mm  
				
				// Apply here a % of exclusion to simulate the covers
				throughfall = throughfall * (1 - percentOfRainExclusion / 100);

				// TODO: deliver at pixel level, not cumulated
				sum_throughfall = sum_throughfall + throughfall;
				 
				// Water stored on the leaves of the pixel at the end of the day, for next day
				waterStoredOnLeavesAtEndOfDay.put(pixelId, rainInterception.getWaterStoredOnLeavesAtEndOfDay());
				
				// Cumulate evaporation at pixel level
				double evaporatedIntercepterWater_mm = 
						rainInterception.getDayEvaporatedInterceptedWater ();
				sum_evaporatedIntercepterWater_mm += evaporatedIntercepterWater_mm;
				
				// Add rain to water reservoirs, get deep drainage
				double deepDrainage_mm = soilInfiltration (pixel, throughfall);
				sum_deepDrainage_mm += deepDrainage_mm;   // TODO: deliver at pixel level, not cumulated


				// Plant phenology
				double sumLeafArea = 0;
				double standTallestTreeHeight = 0;
				for (PHPlant p : pixel.getAlivePlants()) {
					p.computePhenology (climDay);
					p.computeLeafArea (droughtInducedDefoliation);
					sumLeafArea += p.getLeafArea ();
					standTallestTreeHeight = Math.max (standTallestTreeHeight, p.getPlantHeight());
				}
				
				// These data should be stored at Pixel class, instead of hash map
				pixelTallestTreeHeight_map.put(pixelId, standTallestTreeHeight);
				// E.g. 50 m2 of leaves on a 25 m2 footprint gives LAI 2. A zero footprint gives an
				// infinite or NaN value.
				double pixelLAI = sumLeafArea / pixel.getFootPrint_m2 ();
				pixelLAI_map.put(pixelId, pixelLAI);
			}

			
			// add the throughfall to site list (of all days of simulation), one value a day: the
			// mean over the pixels (of the same footprint in an input file)
			dailyThroughfalls.add(sum_throughfall / site.getPixels().size());
			dailyETPs.add(climDay.PET);

			// Hour level
			//=====================
			int numberOfHours = loh.size ();
			MicroClimateCorrector microClimateCorrector = new MicroClimateCorrector ();

			for (int h = 0; h < numberOfHours; h++) {
				
				PHClimateHour climHour = climHours.get (h);
				PHClimateHour nextClimHour = null;
				int nextH = h + 1;
				if (nextH < numberOfHours) {
					nextClimHour = climHours.get (nextH);					
				} else {
					// last hour of the day: next hour is hour 0 of next day
					nextClimHour = nextDayClimHour_0;
				}

				
				// Per-plant evolution from t to t+step (time variables evolve here)
				double time_s = 0;

				List<PHPlant> plants = site.getAlivePlants ();
				// Dead plants then keep evolving every hour.
				if (continueSimulationEvenIfAllPlantsAreDead) {  // true only for toolbox usage and seed goal
					plants = site.getPlants ();
				}
				
				// Shuffle so that the same plants are not always first in the race for 
				// water over roots
				Collections.shuffle (plants);
				// A copy is iterated because removeAlivePlant changes the alive list inside the
				// loop.
				Iterator<PHPlant> i = new ArrayList<PHPlant> (plants).iterator ();
			
				while (i.hasNext ()) {
					PHPlant p = i.next ();
					
					// Apply microclimate to the plant, if requested
					PHClimateHour plantClimHour = climHour;
					PHClimateHour plantNextClimHour = nextClimHour;
					
					if (microClimateActivated) {
						plantClimHour = microClimateCorrector.correct (climHour, 
								pixelLAI_map.get (p.getPixelId()), 
								site.getMicroClimateStandVCI (), 
								meanMonthTemperature, 
								pixelTallestTreeHeight_map.get (p.getPixelId()), 
								p.getMicroClimateHeight ());
							plantNextClimHour = microClimateCorrector.correct (nextClimHour,
								pixelLAI_map.get (p.getPixelId()), 
								site.getMicroClimateStandVCI (), 
								meanMonthTemperature, 
								pixelTallestTreeHeight_map.get (p.getPixelId()), 
								p.getMicroClimateHeight ());							

					}
					
					// Check largeTimeStep vs smallTimeStep: smallTimeStep must divide largeTimeStep
					if (smallTimeStep >= 1) {
						int lts = (int) largeTimeStep;
						int sts = (int) smallTimeStep;
						if (lts / sts != largeTimeStep / smallTimeStep) {
							throw new Exception ("PHSureauSimulator.runForOneDay(), wrong smallTimeStep: "
									+ smallTimeStep
									+ ", should be a divider of largeTimeStep: " + largeTimeStep);
						}
					}
					

					int timeSchemeOrder = 1;
					
					// Start of the hour in seconds, e.g. hour 5 with 3600 s gives 18000. The value
					// returned by the last plant is the one written below.
					time_s = plantClimHour.hour * largeTimeStep;

					time_s = p.evolveLargeTimeStep (simulationYear,
							simulationDay,
							time_s,
							largeTimeStep,
							smallTimeStep,
							plantClimHour,
							plantNextClimHour,
							timeSchemeOrder,
							explicitScheme,
							writingCentral);

					// If the plant has died, it is removed from the living plants
					if (p.isDead(mortalityPLCThreshold)) {
						site.removeAlivePlant(p);
					}
				} // End of: loop on plants


				// TODO: deliver at pixel level, not cumulated
				double step_soilEvaporation_mm = 0.0;
				if (soilEvaporationActivated) {
					
					for (PHPixel pixel : site.getPixels()) {
						for (PHSoil soil : pixel.getSoils()) {
							
							// Note: the updates are duplicated if the soil is on several pixels
							if (soil.isTopSoil()) {
								int pixelId = pixel.getId();
								double lai = pixelLAI_map.get(pixelId).doubleValue();
								
								double temp = climHour.temp;

								if (microClimateActivated) {
									PHClimateHour soilLevelClimHour = microClimateCorrector.correct (climHour, 
											lai, 
											site.getMicroClimateStandVCI (), 
											meanMonthTemperature, 
											pixelTallestTreeHeight_map.get(pixelId), 
											0.);
									
									temp = soilLevelClimHour.temp;
								} else {
									// Linear soil temperature without microclimate, e.g. 20 °C
									// gives about 15.6 °C.
									temp = 0.6009 * climHour.temp + 3.59;
								}

								// evaporation() calculates & returns soil evaporation in mmol over the pixel surface
								double soilEvaporation_mmol = PHSoil.evaporation (soil, climHour.pet_mm, climHour.rh, temp, 
										site.getGSoilMax(), lai, largeTimeStep); 
								
								// conversion in mm (mmol of water => l, distributed over the soil surface 'site.getSiteFootPrint_m2()')
								step_soilEvaporation_mm += PHTools.mmol_to_l (soilEvaporation_mmol) / site.getSiteFootPrint_m2();
							}
						}
					}

				}

				// Same value as largeTimeStep.
				double callingStep_s = loh.getStep () * 3600;
				
				
				// TODO add soil fluxes

				//=========
				// Output
				//=========
				writingCentral.writeSiteAggregatorFiles (
					simulationYear, 
					simulationDay,
					time_s, 
					callingStep_s, 
					sum_throughfall,
					rainfall, 
					climDay.PET, 
					sum_deepDrainage_mm,
					step_soilEvaporation_mm * numberOfHours, // as a day's amount, averaged over the day's steps like the throughfall
					sum_evaporatedIntercepterWater_mm);
				
				writingCentral.writeSoilAggregatorFiles (
						simulationYear, 
						simulationDay,
						time_s, 
						callingStep_s);
				
				// Remaining hours are neither simulated nor written.
				if (site.getAlivePlants().isEmpty () && !continueSimulationEvenIfAllPlantsAreDead) { break; }
			} // End loop on the day hours 

			// Output: flush aggregator files
			writingCentral.flushAll ();
			
			
		} catch (Exception e) {
			// Flush outputs before passing the exception on
			writingCentral.flushAll ();
			throw e;
		}
	
		return waterStoredOnLeavesAtEndOfDay;
	}


	/**
	 * Simulate infiltration and deep drainage.
	 * Soil water quantities are updated, deep drainage (in mm) is returned
	 */
	private double soilInfiltration (PHPixel pixel, double throughfall_mm) {
		
		// Conversion in mmol
		double pixelThroughfall_l = throughfall_mm * (pixel.getFootPrint_m2 ()); // liters
		double pixelThroughfall_m3 = pixelThroughfall_l / 1000d; // m3
		double pixelThroughfall_mmol = PHTools.m3_to_mmol (pixelThroughfall_m3);
			
		// First pass, from top to bottom: each layer receives the flux from the layer 
		// above and sends a part (0.7) of its water above field capacity to the layer below.
		// Second pass: the throughfall is added to the top layer, water above saturation 
		// is sent to the layer below.
		// Water leaving the bottom of the deepest layer is the deep drainage.
		
		Collection<PHSoil> soils = pixel.getSoils ();

		// Soil layers ordered from the shallowest to the deepest one
		Set<PHSoil> sortedSoils = new TreeSet<PHSoil> (soils);

		double fieldWaterFlux = 0.;
		for (PHSoil soil : sortedSoils) {
			
			soil.waterQuantity += fieldWaterFlux;
			
			double infiltrationCoefficient = 0.7;
			// E.g. a quantity of 120 with field capacity 100 sends 14 down and keeps 106.
			double fluxToSoilLayerBelow = (soil.waterQuantity - soil.getWaterQuantityAtFieldCapacity()) * infiltrationCoefficient;
			
			// This happens if water quantity < field capacity
			if (fluxToSoilLayerBelow < 0.) {fluxToSoilLayerBelow = 0.;}
			
			soil.waterQuantity -= fluxToSoilLayerBelow;
			
			fieldWaterFlux = fluxToSoilLayerBelow;
		}
		
		// Rain water flux, enters the top layer			
		double rainWaterFlux = pixelThroughfall_mmol;
		for (PHSoil soil : sortedSoils) {
			
			// Here we add the rain water input
			soil.waterQuantity += rainWaterFlux;
			// Only the top layer gets the rain. Deeper layers receive only the surplus above
			// saturation.
			rainWaterFlux = 0.;
			
			// Water above saturation goes to the layer below
			if (soil.waterQuantity > soil.getWaterQuantityAtSaturation()) {
				double surplus = soil.waterQuantity - soil.getWaterQuantityAtSaturation();
				soil.waterQuantity = soil.getWaterQuantityAtSaturation();
				rainWaterFlux = surplus;
			}
		}
		
		// Done
		double deepDrainage = fieldWaterFlux + rainWaterFlux;
		
		// Conversion
		double deepDrainage_mm = PHTools.mmol_to_l (deepDrainage) / pixel.getFootPrint_m2();


		return deepDrainage_mm;
	}

	
	public PHSite getSite () { return site; }
	public List<Double> getDailyThroughfalls() {return dailyThroughfalls; }
	public List<Double> getDailyETPs() {return dailyETPs; }
	public WritingCentral getWritingCentral() {return writingCentral; }

}
