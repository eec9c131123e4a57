/*
 * Loads the station table once, on the first search, and answers each query with a linear scan for
 * the closest station by plain distance in degrees.
 */
package pelratec.climatemap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pelratec.climatemap.pojo.ClimateData;

import repicea.io.javacsv.CSVReader;
import repicea.util.ObjectUtility;

/**
 * The climate map of Quebec: climate normals at stations (resource climate.csv beside this class).
 * A plot takes the normals of the nearest station within MAX_DISTANCE_DEG degrees.
 */
public class Climate {

	/** Largest distance, in degrees of latitude and longitude, from a plot to its station. */
	public static final double MAX_DISTANCE_DEG = 2.5;

	private static List<ClimateData> stations;

	private static synchronized List<ClimateData> getStations() {
		if (stations == null) {
			List<ClimateData> list = new ArrayList<ClimateData>();
			try {
				// Columns 1 to 4 of each record give latitude, longitude, mean temperature and
				// total precipitation, in the order of the ClimateData constructor; column 0 is
				// not read.
				CSVReader reader = new CSVReader(ObjectUtility.getRelativePackagePath(Climate.class) + "climate.csv");
				Object[] f;
				while ((f = reader.nextRecord()) != null) {
					list.add(new ClimateData(Double.parseDouble(f[1].toString()), Double.parseDouble(f[2].toString()), Double.parseDouble(f[3].toString()), Double.parseDouble(f[4].toString())));
				}
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException("Unable to read the climate map", e);
			}
			// The cache is set only after the whole file was read, so a failed read leaves it null
			// and the next call tries again.
			stations = list;
		}
		return stations;
	}

	/**
	 * Returns the normals of the station nearest to this point, or null when none lies within
	 * MAX_DISTANCE_DEG (the point is outside the territory the map covers).
	 */
	public static ClimateData search(double longitude, double latitude) {
		ClimateData nearest = null;
		double best = MAX_DISTANCE_DEG;
		for (ClimateData d : getStations()) {
			// Latitude and longitude differences count equally: a station 1 degree north and 1
			// degree east of the point is 1.41 away and qualifies.
			double distance = Math.hypot(d.getLatitude() - latitude, d.getLongitude() - longitude);
			// Starting best at MAX_DISTANCE_DEG keeps a station exactly 2.5 away, and with <= a
			// tie goes to the station later in the file.
			if (distance <= best) {
				best = distance;
				nearest = d;
			}
		}
		return nearest;
	}

}
