package artemis2014.extension.ioformat.DbhClassExport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;

import repicea.io.IOUserInterfaceableObject;
import repicea.io.REpiceaFileFilterList;
import repicea.io.javacsv.CSVReader;
import repicea.serial.MarshallingException;
import repicea.serial.xml.XmlDeserializer;
import repicea.serial.xml.XmlSerializer;
import repicea.simulation.allometrycalculator.AllometryCalculableTree;
import repicea.util.ExtendedFileFilter;

/**
 * Per-species dbh-class categories, keyed by species enum name. They start from a default CSV
 * table and can be saved to or loaded from a .dcp XML file.
 */
public class DbhClassParameter implements IOUserInterfaceableObject {

	/**
	 * This enum defines the codes for the dbh-classes that are used for the
	 * export.
	 */
	public static enum DbhClassCode {

		SMALL(DbhClassParameterDialog.MessageID.Small.toString()), MEDIUM(DbhClassParameterDialog.MessageID.Medium.toString()), BIG(DbhClassParameterDialog.MessageID.Big.toString());

		private final String name;

		/**
		 * Constructor.
		 * 
		 * @param name
		 *            the name of the code
		 */
		DbhClassCode(String name) {
			this.name = name;
		}

		/**
		 * Return true if the code has specified name.
		 * 
		 * @param otherName
		 *            the name to test with
		 * @return a boolean
		 */
		public boolean equalsName(String otherName) {
			// A null name never matches.
			return (otherName == null) ? false : name.equals(otherName);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * This class extends the FileFilter class.
	 */
	protected static class DbhClassParameterFileFilter extends FileFilter implements ExtendedFileFilter {

		private String extension = ".dcp";

		@Override
		public boolean accept(File file) {
			// Directories are accepted so the file chooser can navigate into them.
			if (file.isDirectory()) {
				return true;
			}
			// Extension match ignores case, so both .DCP and .dcp pass.
			return file.getPath().toLowerCase().endsWith(getExtension());
		}

		@Override
		public String getDescription() {
			return DbhClassParameterDialog.MessageID.DbhClassParametersFileExtension.toString();
		}

		@Override
		public String getExtension() {
			return extension;
		}
	}

	private static final String MODELPATH = PathManager.getInstallDir() + File.separator + "class" + File.separator
			+ "artemis2014" + File.separator;
	private static final String DEFAULT_PARAM_FILENAME = MODELPATH + "extension" + File.separator + "ioformat"
			+ File.separator + "DbhClassExport" + File.separator + "catgDiametreEssDefault.csv";

	protected static final DbhClassParameterFileFilter dbhClassFileFilter = new DbhClassParameterFileFilter();

	/**
	 * Insertion order follows the species enum order when the defaults are built.
	 */
	private final Map<String, List<DbhClassCategory>> selectedDbhClassCategories = new LinkedHashMap<String, List<DbhClassCategory>>();

	private String filename;

	public DbhClassParameter() throws IOException {
		initializeDefaultDbhCategories();
	}

	/**
	 * Inner method that fills the selectedDbhClassCategories with the default
	 * dbh class categories.
	 * 
	 * @throws IOException
	 *             when an input or output error occurs
	 */
	private void initializeDefaultDbhCategories() throws IOException {
		filename = "";
		// Cleared first so categories from an earlier load do not mix with the defaults.
		selectedDbhClassCategories.clear();

		// Every known species gets an empty list. A CSV species name not in the enum would find no
		// list at the add below.
		for (DbhClassParameterTree.DbhClassTreeSpecies species : DbhClassParameterTree.DbhClassTreeSpecies.values()) {
			List<DbhClassCategory> dbhClassCategories = new ArrayList<DbhClassCategory>();
			selectedDbhClassCategories.put(species.name(), dbhClassCategories);
		}

		CSVReader reader = null;
		try {
			reader = new CSVReader(DEFAULT_PARAM_FILENAME);
			Object[] lineRead = reader.nextRecord();
			while (lineRead != null) {
				// Column layout is index 2 min dbh, 3 max dbh, 4 species name, 5 code (P, M or G).
				// Columns 0 and 1 are not read.
				double min = Double.parseDouble(lineRead[2].toString());
				double max = Double.parseDouble(lineRead[3].toString());
				String species = lineRead[4].toString();
				String strCode = lineRead[5].toString();
				// Any code other than P, M or G is treated as SMALL.
				DbhClassCode classCode = DbhClassCode.SMALL;
				List<DbhClassCategory> dbhClassCategories = selectedDbhClassCategories.get(species);
				if ("P".equals(strCode)) {
					classCode = DbhClassCode.SMALL;
				} else if ("M".equals(strCode)) {
					classCode = DbhClassCode.MEDIUM;
				} else if ("G".equals(strCode)) {
					classCode = DbhClassCode.BIG;
				}
				dbhClassCategories.add(new DbhClassCategory(species, classCode, min, max));
				lineRead = reader.nextRecord();
			}
			reader.close(); // closes only if the end of the file has been reached
		} catch (IOException e) {
			if (reader != null) {
				reader.close();
			}
			Log.println(Log.ERROR, "DbhClassParameter.initializeDefaultDbhClassCategories()",
					"Unable to read default parameters tables", e);
			// Logged, then rethrown so the constructor fails and the caller decides.
			throw e;
		}
	}

	/**
	 * Return the trees from the specified collection so that they belong to the
	 * specified class code.
	 * 
	 * @param trees
	 *            a collection of Tree objects
	 * @param dbhClassCode
	 *            the class code (SMALL, MEDIUM, BIG)
	 * @return a collection of DbhClassParameterTree instances
	 */
	public Collection<AllometryCalculableTree> getTreesByDbhClass(Collection<AllometryCalculableTree> trees, DbhClassCode dbhClassCode) {
		Collection<AllometryCalculableTree> treesByDbhClass = new ArrayList<AllometryCalculableTree>();

		for (AllometryCalculableTree tree : trees) {
			// Every tree must be a DbhClassParameterTree. Trees with no dbh-class species are
			// skipped.
			DbhClassParameterTree dbhClassTree = (DbhClassParameterTree) tree;
			DbhClassParameterTree.DbhClassTreeSpecies dbhClassSpecies = dbhClassTree.getDbhClassTreeSpecies();
			if (dbhClassSpecies != null) {
				List<DbhClassCategory> dbhClassCategories = selectedDbhClassCategories.get(dbhClassSpecies.toString());
				DbhClassCategory classCatgFound = null;

				if (dbhClassCategories != null) {
					for (DbhClassCategory classCatg : dbhClassCategories) {
						// Only the first category with the requested code is used for each
						// species.
						if (classCatg.getClassCode() == dbhClassCode) {
							classCatgFound = classCatg;
							break;
						}
					}

					if (classCatgFound != null) {
						// Bounds are widened by 0.9 below and 1 above. For example, with min 10
						// and max 14, trees from 9.1 to 15 cm are kept.
						if ((dbhClassTree.getDbhCm() >= classCatgFound.getDbhMin() - 0.9)
								&& (dbhClassTree.getDbhCm() <= classCatgFound.getDbhMax() + 1)) {
							treesByDbhClass.add(tree);
						}
					}
				}
			}
		}

		return treesByDbhClass;
	}

	/**
	 * Return the trees with dbh < minimum.
	 * 
	 * @param trees
	 *            a collection of Tree objects
	 * @return a collection of DbhClassParameterTree instances
	 */
	public Collection<AllometryCalculableTree> getTreesForSmallerDbh(Collection<AllometryCalculableTree> trees) {
		Collection<AllometryCalculableTree> treesByDbhClass = new ArrayList<AllometryCalculableTree>();

		for (AllometryCalculableTree tree : trees) {
			DbhClassParameterTree dbhClassTree = (DbhClassParameterTree) tree;
			DbhClassParameterTree.DbhClassTreeSpecies dbhClassSpecies = dbhClassTree.getDbhClassTreeSpecies();

			if (dbhClassSpecies != null) {
				List<DbhClassCategory> dbhClassCategories = selectedDbhClassCategories.get(dbhClassSpecies.toString());
				DbhClassCategory classCatgFound = null;

				if (dbhClassCategories != null) {
					for (DbhClassCategory classCatg : dbhClassCategories) {
						if (classCatg.getClassCode() == DbhClassCode.SMALL) {
							classCatgFound = classCatg;
							break;
						}
					}

					if (classCatgFound != null) {
						// Keeps trees below the SMALL class. For example, with a SMALL min of 10,
						// trees above 0 and up to 9 cm are kept.
						if ((dbhClassTree.getDbhCm() > 0)
								&& (dbhClassTree.getDbhCm() <= classCatgFound.getDbhMin() - 1)) {
							treesByDbhClass.add(tree);
						}
					}
				}
			}
		}

		return treesByDbhClass;
	}

	/**
	 * Inner method for getting the selectedDbhClassCategories.
	 * 
	 * @return a Map<String, List<DbhClassCategory>> instance
	 */
	protected Map<String, List<DbhClassCategory>> getSelectedDbhClassCategories() {
		return selectedDbhClassCategories;
	}

	/**
	 * This method saves the current dbhClassParameters to XML (xxx.dcp extension)
	 * 
	 * @param filename
	 *            the name of the file
	 * @throws IOException
	 *             when a writing error occurs
	 */
	public void save(String filename) throws IOException {
		XmlSerializer serializer = new XmlSerializer(filename);
		try {
			// Only the category map is written. The filename is recorded only after a successful
			// write.
			serializer.writeObject(selectedDbhClassCategories);
			this.filename = filename;
		} catch (MarshallingException e) {
			e.printStackTrace();
			throw new IOException("Error while marshalling XML file!");
		}
	}

	/**
	 * This method loads dbh class parameters from an XML file.
	 * 
	 * @param filename
	 *            the name of the file
	 * @throws IOException
	 *             when a reading error occurs
	 */
	public void load(String filename) throws IOException {
		XmlDeserializer deserializer = new XmlDeserializer(filename);
		@SuppressWarnings("unchecked")
		Map<String, List<DbhClassCategory>> dataRead = (Map<String, List<DbhClassCategory>>) deserializer.readObject();
		this.filename = filename;
		selectedDbhClassCategories.clear();

		// The map is replaced as a whole. Species absent from the file lose their categories and
		// their trees are skipped by the selection methods.
		selectedDbhClassCategories.putAll(dataRead);
	}

	@Override
	public REpiceaFileFilterList getFileFilters() {
		return new REpiceaFileFilterList(new FileFilter[] { dbhClassFileFilter });
	}

	@Override
	public String getFilename() {
		return filename;
	}
}
