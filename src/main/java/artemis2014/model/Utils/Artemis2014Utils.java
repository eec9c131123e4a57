/*
 * Keeps import validation messages in one shared instance. Errors and warnings go into their
 * plot's list with an ERROR or WARNING prefix, and the OK call only registers the plot.
 */
package artemis2014.model.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The validation log of an import: the messages of each plot, by plot id, in reading order. A
 * plot whose lines were all valid has an empty list.
 */
public class Artemis2014Utils {

	private static Artemis2014Utils instance;

	private final Map<String, List<String>> messages = new LinkedHashMap<String, List<String>>();

	public static synchronized Artemis2014Utils getInstance() {
		if (instance == null) {
			instance = new Artemis2014Utils();
		}
		return instance;
	}

	private List<String> getList(String plotId) {
		// The first call for a plot creates its empty list and fixes the plot's place in the
		// LinkedHashMap order. Later calls return that same list.
		return messages.computeIfAbsent(plotId, k -> new ArrayList<String>());
	}

	public synchronized void openAndWriteErrorInMap(String message, String plotId) {
		getList(plotId).add("ERROR " + message);
	}

	public synchronized void openAndWriteOkInMap(String plotId) {
		// Adds the plot with an empty list only if it is new; messages already logged for it stay.
		getList(plotId);
	}

	/**
	 * The plot id comes first here, the reverse of the error method's parameter order.
	 */
	public synchronized void openAndWriteWarningInMap(String plotId, String message) {
		getList(plotId).add("WARNING " + message);
	}

	/** The messages by plot id: the map itself. */
	public synchronized Map<String, List<String>> getMessages() {
		return messages;
	}

	/** Forgets the messages of a former import. */
	public synchronized void clear() {
		messages.clear();
	}

}
