/*
 * Base for the record kinds of the plant hydraulics input file. Each subclass constructor passes
 * its line through ofType, so a line of another kind raises OtherRecordException before the Record
 * constructor runs.
 */
package alvivia.lib.planthydraulics.loader;

import jeeb.lib.util.Record;
import jeeb.lib.util.fileloader.FileLoader.OtherRecordException;

/**
 * A record line of the plant hydraulics input file: tab-separated values starting with the kind
 * of record (SPECIES, PLANT, AXIS, LEAF, STOMATA, ROOT, SOIL), then the fields of the record in
 * their declaration order.
 */
public abstract class PHInputFileRecord extends Record {

	public String recordType;

	protected PHInputFileRecord(String line) throws Exception {
		super(line);
	}

	/**
	 * Returns the line if it starts with the record type, throws otherwise.
	 */
	protected static String ofType(String line, String recordType) throws OtherRecordException {
		// Only the first tab-separated token is compared, after trimming, so blanks before the
		// record type do not matter; the comparison is case-sensitive.
		String type = line.trim().split("\t")[0].trim();
		if (!type.equals(recordType))
			throw new OtherRecordException("unknown record type: " + type
					+ ", expected SPECIES, PLANT, AXIS, LEAF, STOMATA, ROOT or SOIL");
		return line;
	}

}
