package pelratec.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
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
}
