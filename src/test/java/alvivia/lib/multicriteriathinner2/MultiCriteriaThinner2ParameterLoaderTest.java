package alvivia.lib.multicriteriathinner2;

import static org.junit.Assert.assertEquals;

import alvivia.defaulttype.TreeList;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jeeb.lib.util.Vertex3d;

import org.junit.Test;

public class MultiCriteriaThinner2ParameterLoaderTest {

	private static MultiCriteriaThinner2 newThinner() {
		return new MultiCriteriaThinner2(new TreeList(new Vertex3d(0, 0, 0), 100, 100, null), new ArrayList<>());
	}

	@Test
	public void savedParametersLoadBackIntoAThinner() throws Exception {
		MultiCriteriaThinner2 thinner = newThinner();
		double v = 0.25;
		for (Field f : MultiCriteriaThinner2.class.getFields())
			if (f.getType() == double.class)
				f.set(thinner, v++);
		thinner.stage2_cutFocalTrees = true;
		for (String sp : new String[] { "fir", "oak" }) {
			thinner.stage0_speciesWeights.put(sp, v++);
			thinner.stage1_speciesWeights.put(sp, v++);
			thinner.stage2a_speciesWeights.put(sp, v++);
			thinner.stage2a_speciesMatureDbh.put(sp, v++);
			thinner.stage2b_speciesWeights.put(sp, v++);
		}
		File file = File.createTempFile("thinnerParameters", ".txt");
		file.deleteOnExit();
		MultiCriteriaThinner2ParameterLoader saver = new MultiCriteriaThinner2ParameterLoader(thinner);
		saver.prepareExport();
		saver.save(file.getPath());

		MultiCriteriaThinner2ParameterLoader loader = new MultiCriteriaThinner2ParameterLoader();
		loader.load(file.getPath());
		MultiCriteriaThinner2 loaded = newThinner();
		MultiCriteriaThinner2Driver.setParameters(loaded, loader);
		int n = 0;
		for (Field f : MultiCriteriaThinner2ParameterLoader.class.getDeclaredFields())
			if (f.getType() == double.class || f.getType() == boolean.class) {
				Field thinnerField = MultiCriteriaThinner2.class.getField(f.getName());
				assertEquals(f.getName(), thinnerField.get(thinner), thinnerField.get(loaded));
				n++;
			}
		assertEquals(53, n);
		assertEquals(thinner.stage0_speciesWeights, loaded.stage0_speciesWeights);
		assertEquals(thinner.stage1_speciesWeights, loaded.stage1_speciesWeights);
		assertEquals(thinner.stage2a_speciesWeights, loaded.stage2a_speciesWeights);
		assertEquals(thinner.stage2a_speciesMatureDbh, loaded.stage2a_speciesMatureDbh);
		assertEquals(thinner.stage2b_speciesWeights, loaded.stage2b_speciesWeights);
	}
}
