/*
 * Turns a day's climate into hourly values and interpolates between them for small time steps.
 * disaggregate shapes temperature, humidity, radiation and PET along the day from the day's
 * summary and its solar pattern. interpolate then fills one reused instance between two such
 * hours.
 */
package alvivia.lib.planthydraulics.climate;

import java.util.ArrayList;
import java.util.List;

/**
 * The climate at one clock hour: instantaneous values (radiations in W/m2 and µmol/m2/s) and the
 * potential evapotranspiration of the hour step (mm).
 */
public class PHClimateHour {

	private static final String TAB = "\t";

	public int hour; // clock hour, 0 to 23
	public double temp; // °C
	public double rh; // %
	public double vpd; // kPa
	public double PAR; // µmol/m2/s
	public double potentialPAR; // µmol/m2/s
	public double rg_W; // global radiation, W/m2
	public double windSpeed; // m/s
	public double pet_mm; // over the hour step

	public PHClimateHour() {
	}

	/**
	 * Field-by-field copy, so the copy can be changed without touching h.
	 */
	public PHClimateHour(PHClimateHour h) {
		this.hour = h.hour;
		this.temp = h.temp;
		this.rh = h.rh;
		this.vpd = h.vpd;
		this.PAR = h.PAR;
		this.potentialPAR = h.potentialPAR;
		this.rg_W = h.rg_W;
		this.windSpeed = h.windSpeed;
		this.pet_mm = h.pet_mm;
	}

	/**
	 * Saturation vapour pressure (kPa, Magnus-Tetens, as PHLeafEnergyBalance).
	 */
	private static double saturationVapourPressure(double T) {
		// E.g. 20 °C gives about 2.34 kPa.
		return 0.61121 * Math.exp(17.502 * T / (T + 240.97));
	}

	/**
	 * Vapour pressure deficit (kPa) at the relative humidity (%) and temperature (°C).
	 */
	public static double computeVPDfromRHandT(double rh, double T) {
		// At 20 °C and 50% RH this is about 1.17 kPa; at 100% RH it is 0.
		return saturationVapourPressure(T) * (1 - rh / 100);
	}

	/**
	 * One climate hour per hour of the list. The hours are clock hours of the time zone, turned
	 * into solar hours with the longitude. The temperature is a cosine between the day's minimum
	 * and maximum, highest at 14 h solar time; the vapour pressure of the day's mean temperature
	 * and humidity is kept all day, the humidity staying within the day's minimum and maximum.
	 * Radiations and PET follow the diurnal pattern of the radiation (PHDayLengthR).
	 */
	public static List<PHClimateHour> disaggregate(double latitude, double longitude, int timeZone, PHClimateDay day,
			PHListOfHours loh) {
		PHDayLengthR dayLength = new PHDayLengthR(latitude, day.doy);
		// Actual vapour pressure from the daily means, held fixed through the day so RH falls as
		// the air warms.
		double vapourPressure = day.meanRH / 100 * saturationVapourPressure(day.meanTemp);
		List<PHClimateHour> hours = new ArrayList<>();
		for (int h : loh.getHours()) {
			PHClimateHour ch = new PHClimateHour();
			ch.hour = h;
			// E.g. longitude 0 in time zone 1 turns 13 h clock time into 12 h solar time.
			double solarHour = h + longitude / 15 - timeZone;
			ch.temp = (day.minTemp + day.maxTemp) / 2
					+ (day.maxTemp - day.minTemp) / 2 * Math.cos(2 * Math.PI * (solarHour - 14) / 24);
			double rh = 100 * vapourPressure / saturationVapourPressure(ch.temp);
			// The clamp keeps RH within the day's range when the fixed vapour pressure would push
			// it beyond.
			ch.rh = Math.max(day.minRH, Math.min(day.maxRH, rh));
			ch.vpd = computeVPDfromRHandT(ch.rh, ch.temp);
			// share of the daily radiation per second at this time
			double prop_s = dayLength.radiationDiurnalPattern(dayLength.computeTimeFromSunrise_s(solarHour));
			// A daily total in MJ times 1e6 gives joules, and times the per-second share gives
			// W/m2; the PAR lines get µmol/m2/s the same way.
			ch.rg_W = day.rg_MJ * 1e6 * prop_s;
			ch.PAR = day.PAR * 1e6 * prop_s;
			ch.potentialPAR = day.potentialPAR * 1e6 * prop_s;
			// PET covers the whole step: the per-second share times 3600 times the list's step,
			// unlike the instantaneous radiations.
			ch.pet_mm = day.PET * prop_s * 3600 * loh.getStep();
			ch.windSpeed = day.windSpeed;
			hours.add(ch);
		}
		return hours;
	}

	/**
	 * Linear interpolation between a and b at relativeTime_s of deltaTime_s, into out (which
	 * keeps the hour of a).
	 */
	public static void interpolate(PHClimateHour a, PHClimateHour b, double deltaTime_s, double relativeTime_s,
			PHClimateHour out) {
		// f 0 gives a and f 1 gives b; e.g. temperatures of 10 and 14 at 900 of 3600 s give 11. A
		// zero deltaTime_s yields NaN.
		double f = relativeTime_s / deltaTime_s;
		out.hour = a.hour;
		// Each field of a is read before the same field of out is written, so out may be a itself.
		out.temp = a.temp + f * (b.temp - a.temp);
		out.rh = a.rh + f * (b.rh - a.rh);
		out.vpd = a.vpd + f * (b.vpd - a.vpd);
		out.PAR = a.PAR + f * (b.PAR - a.PAR);
		out.potentialPAR = a.potentialPAR + f * (b.potentialPAR - a.potentialPAR);
		out.rg_W = a.rg_W + f * (b.rg_W - a.rg_W);
		out.windSpeed = a.windSpeed + f * (b.windSpeed - a.windSpeed);
		out.pet_mm = a.pet_mm + f * (b.pet_mm - a.pet_mm);
	}

	public static String toStringHeader() {
		return "hour" + TAB + "temp" + TAB + "rh" + TAB + "vpd" + TAB + "PAR" + TAB + "potentialPAR" + TAB + "rg_W" + TAB
				+ "windSpeed" + TAB + "pet_mm";
	}

	@Override
	public String toString() {
		return hour + TAB + temp + TAB + rh + TAB + vpd + TAB + PAR + TAB + potentialPAR + TAB + rg_W + TAB + windSpeed
				+ TAB + pet_mm;
	}

}
