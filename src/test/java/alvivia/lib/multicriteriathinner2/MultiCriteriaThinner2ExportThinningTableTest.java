package alvivia.lib.multicriteriathinner2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MultiCriteriaThinner2ExportThinningTableTest {

	@Test
	public void tableHasOneRowPerTreeWithIdDbhScoreAndGroup() throws Exception {
		Map<String, Object[][]> table = new LinkedHashMap<String, Object[][]>();
		table.put("Harvest trees", new Object[][] { { 12.0, 45.5, 1.75 }, { 3.0, 38.0, 1.5 } });
		table.put("Other trees", new Object[][] { { 7.0, 20.0 } });
		File file = File.createTempFile("thinningTable", ".txt");
		file.deleteOnExit();

		new MultiCriteriaThinner2ExportThinningTable(table, file.getPath()).execute();

		assertEquals(Arrays.asList("treeId\tdbh\tscore\ttype", "12.0\t45.5\t1.75\tHarvest trees\t",
				"3.0\t38.0\t1.5\tHarvest trees\t", "7.0\t20.0\t-1\tOther trees\t"), Files.readAllLines(file.toPath()));
	}
}
