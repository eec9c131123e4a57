/*
 * Holds one station's position and normals, unchangeable once built; Climate.search measures
 * distances from its latitude and longitude.
 */
package pelratec.climatemap.pojo;

/**
 * The climate normals of a point of the climate map.
 */
public class ClimateData {

	private final double latitude;
	private final double longitude;
	private final double tmean;
	private final double totalPrecipitation;

	/**
	 * Latitude comes before longitude, the reverse of the parameter order of Climate.search.
	 */
	public ClimateData(double latitude, double longitude, double tmean, double totalPrecipitation) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.tmean = tmean;
		this.totalPrecipitation = totalPrecipitation;
	}

	public double getLatitude() {return latitude;}

	public double getLongitude() {return longitude;}

	/** Mean annual temperature, degrees C. */
	public double getTmean() {return tmean;}

	/** Total annual precipitation, mm. */
	public double getTotalPrecipitation() {return totalPrecipitation;}

}
