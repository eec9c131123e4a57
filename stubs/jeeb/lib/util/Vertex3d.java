/*
 * Stand-in for the jeeb.lib.util.Vertex3d of the host platform's library (not served by any
 * registry): a point in 3D with public coordinates.
 */
package jeeb.lib.util;

public class Vertex3d {

	public double x;
	public double y;
	public double z;

	public Vertex3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
