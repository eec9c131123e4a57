/*
 * Holds the fields of a SOIL line for one layer of a pixel; ordering by rank makes a sorted list
 * run from the top layer down.
 */
package alvivia.lib.planthydraulics.loader;

/**
 * SOIL line: a soil layer of a pixel, rank 1 at the top; ordered by rank.
 */
public class PHSoilRecord extends PHInputFileRecord implements Comparable<PHSoilRecord> {

	public int soilId;
	public int pixelId;
	public int rank;
	public double height_m;
	public double rockFraction;
	public double initialWaterQuantityFraction; // of the water at field capacity
	public double thetaSaturationCapacity;
	public double thetaResidual;
	public double vanGenuchten_n;
	public double vanGenuchten_alpha;
	public double vanGenuchten_L;
	public double vanGenuchten_KSat;

	public PHSoilRecord(String line) throws Exception {
		super(ofType(line, "SOIL"));
	}

	@Override
	public int compareTo(PHSoilRecord o) {
		// Integer.compare avoids the overflow a subtraction could cause; layers of different
		// pixels with equal ranks compare as equal.
		return Integer.compare(rank, o.rank);
	}

}
