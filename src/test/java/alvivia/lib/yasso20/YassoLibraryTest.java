/*
 * Exercises the Yasso20 soil-carbon code with the parameter file kept in the source tree. Two
 * command-line starts are run with their console output captured. YassoInstance is checked three
 * ways: the steady state is a fixed point, a stock moves toward it, and stock simply accumulates
 * when nothing decomposes. The Taylor and Padé matrix exponentials are compared on one matrix, and
 * the loader must reject a short parameter row by naming its line. Each test loads its own
 * parameters, so no state is shared between tests.
 */
package alvivia.lib.yasso20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.junit.Test;

public class YassoLibraryTest {

	/**
	 * This is a relative path into the source tree, so the tests must run from the project root.
	 */
	static final String FILE = "src/main/java/alvivia/lib/yasso20/testData/yasso20InAlvivia.txt";

	/**
	 * Twelve values of T, passed as the climate of every instance below together with a
	 * precipitation of 765.6 or 0.
	 */
	static final double[] T = {5.8, 1.55, 6.55, 11.65, 15.2, 17.8, 18.05, 17.65, 14.3, 9.9, 3.25, 5.75};
	/**
	 * Five litter inputs, one per element of the five-element stock vectors; the last element
	 * receives none.
	 */
	static final double[] LITTER = {0.462181813484733, 0.2648044342512, 0.212088736691933, 0.2868714704388, 0};

	static YassoParameters parameters() throws Exception {
		YassoParametersFileLoader loader = new YassoParametersFileLoader(FILE);
		loader.load();
		return loader.getYassoParameters();
	}

	/**
	 * Swaps System.out for an in-memory stream while r runs. The finally block restores it even if
	 * r throws, so a failing start does not leave later tests writing into the buffer. The bytes
	 * are decoded with the platform charset.
	 */
	static String captureOutput(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** The YassoTest start loads the shipped parameter file and prints its three results. */
	@Test
	public void yassoTestStartPrintsSteadyStateAndTwoNewStocks() {
		// Checked exceptions from main are wrapped so that the lambda fits Runnable. They
		// propagate out of captureOutput and fail the test.
		String out = captureOutput(() -> {
			try {
				YassoTest.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(out.contains("lineNumber: 1"));
		assertTrue(out.contains("Steady state, awenh: 1.89"));
		// Splitting on the prefix gives one more piece than there are occurrences, so subtracting
		// one counts the printed stocks: exactly two.
		assertEquals(2, out.split("New carbon stock, awenh: ").length - 1);
	}

	/** The algebra check prints the steady state and the matrix exponential. */
	@Test
	public void algebraCheckStartPrintsItsResults() {
		String out = captureOutput(() -> {
			try {
				// The class is written fully qualified because the simple name Test already refers
				// to the imported JUnit annotation.
				alvivia.lib.yasso20.Test.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(out.contains("xt = {"));
		assertTrue(out.contains("mexpAt = "));
	}

	/**
	 * The steady state x solves A x + b = 0 for the model's own A: a year started from it stays
	 * there. A year started elsewhere moves toward it.
	 */
	@Test
	public void steadyStateIsAFixedPointAndNewStocksMoveTowardIt() throws Exception {
		YassoParameters p = parameters();
		// A zero initial stock is passed because only the steady state is read from this instance.
		double[] steady = new YassoInstance(p, 1, T, 765.6, new double[5], LITTER, 0).calculateSteadyState();
		// A one-year run started from the steady state must return it to within 1e-9 per element.
		double[] afterOneYear = new YassoInstance(p, 1, T, 765.6, steady, LITTER, 0).calculateNewSoilCarbonStock();
		assertArrayEquals(steady, afterOneYear, 1e-9);

		double[] init = {2, 0.25, 0.6, 3.4, 10.5};
		// From an arbitrary start, one year only has to reduce the Euclidean distance to the
		// steady state, not reach it.
		double[] next = new YassoInstance(p, 1, T, 765.6, init, LITTER, 0).calculateNewSoilCarbonStock();
		assertTrue(distance(next, steady) < distance(init, steady));
	}

	/** Without precipitation nothing decomposes: the stock is the initial one plus the litter. */
	@Test
	public void noDecompositionAccumulatesLitter() throws Exception {
		double[] init = {2, 0.25, 0.6, 3.4, 10.5};
		// With precipitation 0 and 2 as the second argument, each element is init plus twice the
		// litter. For example, element 0 gives 2 + 2 × 0.46218 ≈ 2.92436.
		double[] next = new YassoInstance(parameters(), 2, T, 0, init, LITTER, 0).calculateNewSoilCarbonStock();
		for (int i = 0; i < 5; i++)
			assertEquals(init[i] + 2 * LITTER[i], next[i], 1e-12);
	}

	/**
	 * Euclidean distance over a's length; b must be at least as long as a.
	 */
	private static double distance(double[] a, double[] b) {
		double s = 0;
		for (int i = 0; i < a.length; i++)
			s += (a[i] - b[i]) * (a[i] - b[i]);
		return Math.sqrt(s);
	}

	@Test
	public void taylorAndPadeExponentialsAgree() throws Exception {
		// A fixed 5×5 matrix. The Taylor version gets 60 as its second argument and a convergence
		// check at 1e-12, then both results must agree entry by entry to 1e-8.
		RealMatrix a = new Array2DRowRealMatrix(new double[][] {
				{-0.477, 2.354715, 0.020358, 0.093624, 0}, {0.475092, -4.757, 0.096174, 0, 0}, {0, 0, -0.117, 0, 0},
				{0, 0.756363, 0, -0.094, 0}, {0.001908, 0.019028, 0.000468, 0.000376, -0.001}});
		MatrixExponential taylor = new MatrixExponential(a, 60);
		taylor.activateConvergenceChecking(1e-12);
		double[][] t = taylor.expm().getData();
		double[][] pade = new MatrixExponentialPade(a).expm().getData();
		for (int i = 0; i < 5; i++)
			assertArrayEquals(t[i], pade[i], 1e-8);
	}

	@Test
	public void loaderRejectsALineOf34ValuesWithItsLineNumber() throws Exception {
		File f = File.createTempFile("yasso", ".txt");
		f.deleteOnExit();
		// Takes the fourth line of the parameter file as a full row and drops its last
		// space-separated value, leaving 34 values.
		String line = Files.readAllLines(new File(FILE).toPath()).get(3);
		Files.write(f.toPath(), ("# comment\n\nlineNumberInViskariParametersFile = 1\n"
				+ line.substring(0, line.lastIndexOf(' ')) + "\n").getBytes());
		try {
			new YassoParametersFileLoader(f.getPath()).load();
			fail("34 values accepted");
		} catch (Exception e) {
			// The outer message carries the line number, and the cause carries the count that was
			// found.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error while reading line 4:"));
			assertTrue(e.getCause().getMessage().contains("found: 34"));
		}
	}
}
