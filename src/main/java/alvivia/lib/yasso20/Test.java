/*
 * Builds a fixed 5x5 matrix A_p, scales its columns by a diagonal of rates to form A, then prints
 * A, its square, the solution of -A·x = b and the Taylor-series exponential of A. Nothing is
 * checked against expected values; results only go to standard output.
 */
package alvivia.lib.yasso20;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Test of Algebra.
 */
public class Test {
	
	public Test () throws Exception {
		
		// A_p
		double[][] data = {
			{-1, 0.495, 0.174, 0.996, 0},
			{0.996, -1, 0.822, 0, 0},
			{0, 0, -1, 0, 0},
			{0, 0.159, 0, -1, 0},
			{0.004, 0.004, 0.004, 0.004, -1}
		};
		RealMatrix A_p = new Array2DRowRealMatrix (data);
		System.out.println ("A_p = "+A_p);
		
		// k
		double[] alpha = {0.477, 4.757, 0.117, 0.094, 0.001};
		DiagonalMatrix k = new DiagonalMatrix (alpha);
		System.out.println ("k = "+k);
		
		// Right-multiplying by the diagonal k scales column j of A_p by alpha[j], so the first
		// column's -1 becomes -0.477.
		RealMatrix A = A_p.multiply (k);
		System.out.println ("A = "+A);
		
		RealMatrix AA = A.multiply (A);
		System.out.println ("AA = "+AA);
		
		RealMatrix minus_A = A.scalarMultiply (-1);
		// Solving -A·x = b gives the x where A·x + b = 0, the same step
		// YassoInstance.calculateSteadyState uses.
		LUDecomposition decomposition = new LUDecomposition (minus_A);
		DecompositionSolver solver = decomposition.getSolver ();
		RealVector b = new ArrayRealVector (new double[] {0.462, 0.265, 0.212, 0.287, 0});
		RealVector xt = solver.solve (b);
		
		System.out.println ("xt = "+xt);
		
		// This constructor uses 20 Taylor terms without convergence checking, so expm adds all 20
		// terms and never throws for non-convergence.
		MatrixExponential me = new MatrixExponential (A);
		RealMatrix mexpAt = me.expm ();
		
		System.out.println ("mexpAt = "+mexpAt);
		
		
	}

	
	public static void main (String[] args) throws Exception {
		new Test ();
		
	}
	
}
