/*
 * Stand-in for the jeeb.lib.util.Vertex2d of the host platform's library (not served by any
 * registry): a pair of coordinates.
 */
package jeeb.lib.util;

public class Vertex2d {

	public double x;
	public double y;

	public Vertex2d(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
