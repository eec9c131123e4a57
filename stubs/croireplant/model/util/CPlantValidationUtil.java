/*
 * Stand-in for croireplant.model.util.CPlantValidationUtil of the CroiRePlant model (not served by
 * any registry): only its nested exception type, which a tree's volume increment may throw.
 */
package croireplant.model.util;

public class CPlantValidationUtil {

	public static class Exceptions extends Exception {
	}
}
