package pelratec.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import pelratec.utility.QcParameterLoader.PelraTecParameters;

public class QcParameterLoaderTest {

	private static final String FILE = "pelratec/model/quality/fen/parametersFEN.csv";

	@Test
	public void keyedVectorsOfTheQualityParameterFile() throws IOException {
		PelraTecParameters beta = QcParameterLoader.loadParameterFromFile(1, FILE, 1, Double.class);
		assertEquals(7, beta.getMatrix("1").m_iRows);
		assertEquals(10, beta.getMatrix("2").m_iRows);
		assertEquals(15, beta.getMatrix("3").m_iRows);
		assertEquals(1, beta.getMatrix("3").m_iCols);
		assertNull(beta.getMatrix("4"));

		// Empty fields add nothing: a key lists only its filled levels, and null when it has none.
		PelraTecParameters quality = QcParameterLoader.loadParameterFromFile(1, FILE, 4, String.class);
		assertEquals(Arrays.asList("A", "B", "C"), quality.getVectorString("3"));
		PelraTecParameters sdom = QcParameterLoader.loadParameterFromFile(1, FILE, 7, String.class);
		assertNull(sdom.getVectorString("1"));
		assertEquals(Arrays.asList("SUD", "CENTRE"), sdom.getVectorString("2"));

		PelraTecParameters effects = QcParameterLoader.loadParameterFromFile(1, FILE, 2, String.class);
		assertEquals(2, effects.getVectorString("2").stream().filter("Intercept"::equals).count());
		assertEquals(Arrays.asList("Intercept", "Qualite", "DDhpcm", "Transition", "Ptot", "Sdom", "mq_dhpcm"), effects.getUniqueVectorString("2"));
	}

	@Test
	public void keyJoinsTheLeadingFieldsAndBadValuesThrow() throws IOException {
		File f = File.createTempFile("params", ".csv");
		f.deleteOnExit();
		Files.write(f.toPath(), Arrays.asList("eq;sp;value", "1;A;0.5", "1;B;x", "1;A;1.5"));
		PelraTecParameters p = QcParameterLoader.loadParameterFromFile(2, f.getAbsolutePath(), 2, String.class);
		assertEquals(Arrays.asList("0.5", "1.5"), p.getVectorString("1_A"));
		try {
			QcParameterLoader.loadParameterFromFile(1, f.getAbsolutePath(), 2, Double.class);
			fail("a value that is no number must throw");
		} catch (IOException e) {}
		try {
			QcParameterLoader.loadParameterFromFile(1, "pelratec/model/quality/none/parametersNONE.csv", 1, Double.class);
			fail("a missing table must throw");
		} catch (IOException e) {}
	}
}
