/*
 * Stand-in for quebecmrnfutility's drainage class provider: the Quebec drainage classes 0 (excessive)
 * to 6 (very poor); an inventory string is eligible when its first character is one of them.
 */
package quebecmrnfutility.simulation.covariateproviders.plotlevel;

public interface QcDrainageClassProvider {

	public static enum QcDrainageClass {
		C0, C1, C2, C3, C4, C5, C6;

		public static boolean isEligibleDrainageString(String drainage) {
			return getDrainageClassFromString(drainage) != null;
		}

		/** Returns the class named by the first character ("2", "21" and "C2" alike give C2), or null. */
		public static QcDrainageClass getDrainageClassFromString(String drainage) {
			if (drainage == null) {
				return null;
			}
			String s = drainage.trim().toUpperCase();
			if (s.startsWith("C")) {
				s = s.substring(1);
			}
			if (s.isEmpty() || s.charAt(0) < '0' || s.charAt(0) > '6') {
				return null;
			}
			return values()[s.charAt(0) - '0'];
		}
	}
}
