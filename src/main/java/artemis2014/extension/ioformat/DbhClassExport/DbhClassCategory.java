package artemis2014.extension.ioformat.DbhClassExport;

/**
 * One dbh range for one species and one class code. The bounds are compared against tree dbh in cm
 * by DbhClassParameter.
 */
public class DbhClassCategory {

	private String species;
	private DbhClassParameter.DbhClassCode classCode;

	private double dbhMin;
	private double dbhMax;

	/**
	 * Protected constructor for the DbhClassCategory name.
	 * 
	 * @param species
	 *            the species
	 * @param code
	 *            the code of the dbh class (SMALL, MEDIUM or BIG)
	 * @param dbhMin
	 *            the minimum diameter for the dbh class
	 * @param dbhMax
	 *            the maximum diameter for the dbh class
	 */
	protected DbhClassCategory(String species, DbhClassParameter.DbhClassCode code, double dbhMin, double dbhMax) {
		this.species = species;
		this.classCode = code;
		// No check is made that dbhMin is below dbhMax; the values are stored as given.
		setDbhMax(dbhMax);
		setDbhMin(dbhMin);
	}

	/**
	 * This method returns the minimum diameter.
	 * 
	 * @return a double
	 */
	public double getDbhMin() {
		return dbhMin;
	}

	/**
	 * This method sets the minimum diameter.
	 * 
	 * @param dbhMin
	 *            a double
	 */
	public void setDbhMin(double dbhMin) {
		this.dbhMin = dbhMin;
	}

	/**
	 * This method returns the maximum diameter.
	 * 
	 * @return a double
	 */
	public double getDbhMax() {
		return dbhMax;
	}

	/**
	 * This method sets the maximum diameter.
	 * 
	 * @param dbhMax
	 *            a double
	 */
	public void setDbhMax(double dbhMax) {
		this.dbhMax = dbhMax;
	}

	/**
	 * Gets the species.
	 */
	public String getSpecies() {
		return species;
	}

	/**
	 * Gets the dbh class code.
	 */
	public DbhClassParameter.DbhClassCode getClassCode() {
		return classCode;
	}

	@Override
	public String toString() {
		// Returns the translated label of the class code only, without species or bounds.
		return getClassCode().toString();
	}

}
