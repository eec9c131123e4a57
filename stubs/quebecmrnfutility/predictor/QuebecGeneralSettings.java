/*
 * Stand-in for quebecmrnfutility.predictor.QuebecGeneralSettings: the Quebec code lists the
 * readers check against (ecological regions and their subdomain, shrubs, conifers, tree status).
 */
package quebecmrnfutility.predictor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuebecGeneralSettings {

	/** Ecological region code to its bioclimatic subdomain. */
	public static final Map<String, String> ECO_REGION_MAP = new HashMap<String, String>();

	/** Shrub species codes: valid in an inventory, but no trees are built from them. */
	public static final List<String> SHRUB_SPECIES_LIST = Arrays.asList("AME", "AUR", "COC", "ERE", "ERP", "NEM", "SAL", "SOA", "SOD", "VIB");

	public static final List<String> CONIFEROUS_SPECIES = Arrays.asList("EPB", "EPN", "EPO", "EPR", "EPX", "MEL", "PIB", "PID", "PIG", "PIN", "PIR", "PIS", "PRU", "RES", "SAB", "THO");

	/** Tree status codes of the Quebec inventories and the status class they stand for. */
	public static final Map<Integer, String> TREE_STATUS_LIST = new HashMap<Integer, String>();

	static {
		String[][] regions = {{"1a", "1"}, {"2a", "2"}, {"2b", "2"}, {"2c", "2"}, {"3a", "3"}, {"3b", "3"}, {"3c", "3"}, {"3d", "3"},
				{"4a", "4"}, {"4b", "4"}, {"4c", "4"}, {"4d", "4"}, {"4e", "4"}, {"4f", "4"}, {"4g", "4"}, {"4h", "4"},
				{"5a", "5"}, {"5b", "5"}, {"5c", "5"}, {"5d", "5"}, {"5e", "5"}, {"5f", "5"}, {"5g", "5"}, {"5h", "5"}, {"5i", "5"}, {"5j", "5"}, {"5k", "5"},
				{"6a", "6"}, {"6b", "6"}, {"6c", "6"}, {"6d", "6"}, {"6e", "6"}, {"6f", "6"}, {"6g", "6"}, {"6h", "6"}, {"6i", "6"}, {"6j", "6"},
				{"6k", "6"}, {"6l", "6"}, {"6m", "6"}, {"6n", "6"}, {"6o", "6"}, {"6p", "6"}, {"6q", "6"}, {"6r", "6"}};
		for (String[] r : regions) {
			ECO_REGION_MAP.put(r[0], r[1]);
		}
		for (int code : new int[] {10, 12, 30, 32, 40, 42, 50, 52}) {
			TREE_STATUS_LIST.put(code, "alive");
		}
		for (int code : new int[] {14, 16, 23, 24, 26, 34, 36, 44, 46, 54, 56}) {
			TREE_STATUS_LIST.put(code, "dead");
		}
	}
}
