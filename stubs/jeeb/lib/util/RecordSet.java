/*
 * Stand-in for the jeeb.lib.util.RecordSet of the host platform's library (not served by any
 * registry): an ordered list of records that can be saved as the lines of a file.
 */
package jeeb.lib.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class RecordSet {

	protected final List<Record> records = new ArrayList<>();

	public void add(Record record) {
		records.add(record);
	}

	/** Writes one line per record. */
	public void save(String fileName) throws Exception {
		try (BufferedWriter w = new BufferedWriter(new FileWriter(fileName))) {
			for (Record r : records) {
				w.write(r.toString());
				w.newLine();
			}
		}
	}

	/** A "# text" line. */
	public static class CommentRecord extends Record {
		private final String comment;

		public CommentRecord(String comment) {
			this.comment = comment;
		}

		@Override
		public String toString() {
			return "# " + comment;
		}
	}

	/** A "key = value" line. */
	public static class KeyRecord extends Record {
		private final String key;
		private final String value;

		public KeyRecord(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return key + " = " + value;
		}
	}

	/** A blank line. */
	public static class EmptyRecord extends Record {
		@Override
		public String toString() {
			return "";
		}
	}
}
