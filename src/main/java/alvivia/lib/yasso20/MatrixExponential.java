package alvivia.lib.yasso20;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.util.CombinatoricsUtils;

/**
 * Matrix exponential by Taylor series. 
 * <br><br> 
 * The loop is stopped after nIterTaylor or when convergence is reached if convergence checking is activated.
 */
public class MatrixExponential {
	
	private RealMatrix A;  // input matrix
	private int dimension;  // row dimension of A
	
	private int nIterTaylor;  // iterations nb of the Taylor series 
	
	private double convergenceCriterion = -1;  // positive if convergence checking is activated
	private int iConvergence, jConvergence;  // a position of A, where we look for convergence of e^(At). (i,j) of greatest absolute value in A
	
	
	/**
	 * Main constructor (default), with 20 iterations.
	 */
	public MatrixExponential (RealMatrix A) throws Exception {
		// Twenty terms by default, with convergence checking off until activateConvergenceChecking
		// is called.
		this (A, 20);
	}
	
	
	/**
	 * Constructor with specified number of iterations.
	 */
	public MatrixExponential (RealMatrix A, int nIterTaylor) throws Exception {
		
		if (!A.isSquare ()) {
			throw new Exception ("MatrixExponential, error, the given A must be square");
		}
		
		// 170! is the largest factorial a double can hold; factorialDouble(171) is Infinity, which
		// would turn every later term into zeros.
		if (nIterTaylor > 170) {
			throw new Exception ("MatrixExponential, error, nIterTaylor must be lower than 170 (used in factorial)");
		}
		
		this.A = A;
		dimension = A.getRowDimension ();
		this.nIterTaylor = nIterTaylor;
		
	}
	
	
	/**
	 * Set the convergence criterion. 
	 * If the iterative loop did not reach convergence in nIterTaylor loops, an Exception is thrown.
	 * A positive convergenceCriterion (eg 0.000001) will stop the loop if:
	 * e^(At)^n = e^(At)^(n-1) with an error less than convergenceCriterion for a significant element of e^(At) row, col
	 * where row, col is the row, col of greatest absolute value in A.
	 * When the loop stops because of convergence, the next non significant matrix e^(At)^(n+1) is not calculated.
	 * e^(At)^n is returned.
	 * 
	 */
	public void activateConvergenceChecking (double convergenceCriterion) throws Exception {
		
		if (convergenceCriterion <= 0) {
			throw new Exception ("MatrixExponential, wrong convergenceCriterion: "+convergenceCriterion+" must be positive");
		}
		
		this.convergenceCriterion = convergenceCriterion;
		
		// Starting below zero means the first entry always wins, so an all-zero A still picks
		// (0,0); on ties the first entry in row-major order is kept.
		double maxAbsValue = - Double.MAX_VALUE;
		int iMax = 0, jMax = 0;
		for (int i=0; i<dimension; i++) {
			for (int j=0; j<dimension; j++) {
				double value = A.getEntry (i, j);
				if (Math.abs (value) > maxAbsValue) {
					maxAbsValue = Math.abs (value);
					iMax = i;
					jMax = j;
				}
			}
		}
		iConvergence = iMax;
		jConvergence = jMax;
		
	}
	

	/**
	 * Taylor series.
	 */
	public RealMatrix expm () throws Exception {
		
		// -1 can only mean "unset", because activateConvergenceChecking rejects any value <= 0.
		boolean checkConvergence = convergenceCriterion != -1;
		// -1 marks that no previous entry is recorded yet, so the first iteration only records a
		// value.
		double prevConvergenceValue = -1;
		
		RealMatrix I = MatrixUtils.createRealIdentityMatrix (dimension);
		RealMatrix res = I.copy ();
		for (int i=1; i<=nIterTaylor; i++) {
			
			// Algebra: multiply A i times
			RealMatrix num = A.copy ();
			
			// A^i is rebuilt from A every iteration (i-1 products), so the cost grows
			// quadratically with nIterTaylor.
			for (int k=1; k<i; k++) {
				num = num.multiply (A);
			}
			
			double den = CombinatoricsUtils.factorialDouble (i);  // i in [0, 170]
			// term = A^i / i!, e.g. i=3 adds A^3/6.
			RealMatrix term = num.scalarMultiply (1/den);
			res = res.add (term);
			
			if (checkConvergence) {
				
				if (prevConvergenceValue != -1) {
					// Check convergence
					double convergenceValue = res.getEntry (iConvergence, jConvergence);
					// Only the single entry at the position of the largest |A| is compared, not
					// the whole matrix.
					double distance = Math.abs (convergenceValue - prevConvergenceValue);
					if (distance <= convergenceCriterion) {
						return res;
					}
				}
				
				// This test runs after the convergence test, so convergence at the last iteration
				// still returns the matrix.
				if (i == nIterTaylor) {
					// If we are at the end of the loop and not converged, an Exception is thrown (see doc in activateConvergenceChecking)
					throw new Exception ("MatrixExponential, error, could not converge in "+nIterTaylor+" iterations "
							+ "with this convergenceCriterion: "+convergenceCriterion+", aborted");
				}
				
				prevConvergenceValue = res.getEntry (iConvergence, jConvergence);
				
			}
			
		}
			
		// Convergence was not tested or not reached for nIterTaylor loops...
		return res;
		
	}
	
		
}
