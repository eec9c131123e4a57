/*
 * Checks DbhClassParameter's default table of DBH classes per species, its round trip through a
 * .dcp file, and how its dialog refreshes after a load. Each species maps to a list of three
 * categories, with index 1 being MEDIUM. The dialog test loads new contents into the parameter
 * object that an open dialog shows, then calls postLoadingAction so the lists follow the new
 * contents.
 */
package artemis2014.extension.ioformat.DbhClassExport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.Test;

import artemis2014.extension.ioformat.DbhClassExport.DbhClassParameter.DbhClassCode;

public class DbhClassParameterTest {

	@Test
	public void editedClassSavedToDcpLoadsBackTheSame() throws Exception {
		DbhClassParameter params = new DbhClassParameter();
		// The default table covers 45 species.
		assertEquals(45, params.getSelectedDbhClassCategories().size());
		DbhClassCategory medium = params.getSelectedDbhClassCategories().get("SAB").get(1);
		assertEquals(DbhClassCode.MEDIUM, medium.getClassCode());
		// The category is edited in place through the returned map, so save writes out these new
		// limits.
		medium.setDbhMin(18);
		medium.setDbhMax(26);

		File file = File.createTempFile("classes", ".dcp");
		file.deleteOnExit();
		params.save(file.getAbsolutePath());

		// A fresh object starts from the defaults. Reading 18 and 26 back shows that load replaced
		// them with the file's values, while SAB's first class keeps its minimum of 10.
		DbhClassParameter loaded = new DbhClassParameter();
		loaded.load(file.getAbsolutePath());
		assertEquals(file.getAbsolutePath(), loaded.getFilename());
		List<DbhClassCategory> sab = loaded.getSelectedDbhClassCategories().get("SAB");
		assertEquals(3, sab.size());
		assertEquals(DbhClassCode.MEDIUM, sab.get(1).getClassCode());
		assertEquals(18, sab.get(1).getDbhMin(), 0);
		assertEquals(26, sab.get(1).getDbhMax(), 0);
		assertEquals(10, sab.get(0).getDbhMin(), 0);
		assertEquals(45, loaded.getSelectedDbhClassCategories().size());
	}

	/**
	 * Depth-first collection of every component of the given type, in container order; a matched
	 * component is not searched further.
	 */
	private static <T> List<T> find(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			} else if (c instanceof Container) {
				find((Container) c, type, found);
			}
		}
		return found;
	}

	/**
	 * The dialog (needs a display: xvfb-run) takes a loaded file that lacks the species selected
	 * before: its species list follows the file.
	 */
	@Test
	public void dialogTakesALoadedFileWithoutTheSelectedSpecies() throws Exception {
		DbhClassParameter params = new DbhClassParameter();
		DbhClassParameterDialog dialog = new DbhClassParameterDialog(null, params);
		dialog.listenTo();
		List<JList> lists = find(dialog.getContentPane(), JList.class, new ArrayList<JList>());
		// TIL is selected in the species list before the load, and the file will not contain that
		// species.
		lists.get(0).setSelectedValue("TIL", false);

		DbhClassParameter other = new DbhClassParameter();
		// A second default table without TIL is written out and loaded into the object the dialog
		// shows.
		other.getSelectedDbhClassCategories().remove("TIL");
		File file = File.createTempFile("classes", ".dcp");
		file.deleteOnExit();
		other.save(file.getAbsolutePath());
		params.load(file.getAbsolutePath());
		dialog.postLoadingAction();

		// After the refresh, the species list holds the file's 44 species and still has a
		// selection even though TIL is gone. The class list shows the three classes of that
		// selection.
		assertEquals(44, lists.get(0).getModel().getSize());
		assertNotNull(lists.get(0).getSelectedValue());
		assertEquals(3, lists.get(1).getModel().getSize());
		dialog.doNotListenToAnymore();
		dialog.dispose();
	}
}
