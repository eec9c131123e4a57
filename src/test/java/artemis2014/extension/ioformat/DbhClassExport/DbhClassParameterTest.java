package artemis2014.extension.ioformat.DbhClassExport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

import artemis2014.extension.ioformat.DbhClassExport.DbhClassParameter.DbhClassCode;

public class DbhClassParameterTest {

	@Test
	public void editedClassSavedToDcpLoadsBackTheSame() throws Exception {
		DbhClassParameter params = new DbhClassParameter();
		assertEquals(45, params.getSelectedDbhClassCategories().size());
		DbhClassCategory medium = params.getSelectedDbhClassCategories().get("SAB").get(1);
		assertEquals(DbhClassCode.MEDIUM, medium.getClassCode());
		medium.setDbhMin(18);
		medium.setDbhMax(26);

		File file = File.createTempFile("classes", ".dcp");
		file.deleteOnExit();
		params.save(file.getAbsolutePath());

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
}
