package alvivia.lib.yasso20;

import java.util.Arrays;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Matrix exponential by Pade approximation. 
 * Called by YassoInstance.
 * <br><br> 
 * An order of 8 is OK for Yasso.
 */
public class MatrixExponentialPade {
	
	
	private RealMatrix A;  // input matrix
	
	private int order;  
	
	
	/**
	 * Main constructor (default), order 8 (for Yasso).
	 */
	public MatrixExponentialPade (RealMatrix A) throws Exception {
		// Order 8 is used by YassoInstance; the square check is done again after delegation.
		this (A, 8);
		
		if (!A.isSquare ()) {
			throw new Exception ("MatrixExponentialPade, error, the given A must be square");
		}
		
	}
	
	
	/**
	 * Constructor with specified order.
	 */
	public MatrixExponentialPade (RealMatrix A, int order) throws Exception {
		
		if (!A.isSquare ()) {
			throw new Exception ("MatrixExponentialPade, error, the given A must be square");
		}
			
		if (order > 170) {
			throw new Exception ("MatrixExponentialPade, error, order must be lower than 170");
		}
		
		this.A = A;
		this.order = order;
		
	}

	
	/**
	 * Pade approximation with scaling and squaring.
	 */
	public RealMatrix expm () {
		
		RealMatrix At = A.transpose ();
		double aNorm = At.getNorm ();  // maximum absolute column sum of the transpose
		
		// e = ceil(log2 of the norm). For example, norm 5 gives log2 2.32, so e=3 and s=4, and A
		// is divided by 16. A norm below 1 gives e <= 0; a zero norm gives -Infinity. In both
		// cases s is clamped to at least 0.
		double e = Math.ceil (Math.log (aNorm) / (Math.log (2) + 1e-10));
		double s = Math.max (e + 1, 0);
		
		RealMatrix A_b = A.scalarMultiply (1/Math.pow (2, s));
		
		// c is the first-order coefficient; E starts as the numerator I + c·A_b and D as the
		// denominator I - c·A_b.
		double c = 0.5;
		RealMatrix E;
		{
			int n = A.getRowDimension ();
			final double[] diag = new double[n];
			Arrays.setAll(diag, index -> 1d);
			DiagonalMatrix D1 = new DiagonalMatrix(diag);
			RealMatrix cA = A_b.scalarMultiply (c);
			E = cA.add (D1);
		}
		
		RealMatrix D;
		{
			int n = A.getRowDimension ();
			final double[] diag = new double[n];
			Arrays.setAll(diag, index -> 1d);
			DiagonalMatrix D1 = new DiagonalMatrix(diag);
			RealMatrix minus_cA = A_b.scalarMultiply (c*(-1));
			D = minus_cA.add (D1);
		}

		RealMatrix X = A_b.copy ();
		boolean p = true;
		for (int k=2; k<=order; k++) {
			// Coefficient recurrence. For order 8 and k=2: 0.5*7/(2*15) = 0.1167.
			c = c * (order - k + 1) / (k * (2 * order - k + 1));
			X = A_b.multiply (X);
			RealMatrix cX = X.scalarMultiply (c);
			E = E.add (cX);
			// Powers in the denominator alternate in sign: even k are added and odd k subtracted,
			// starting with k=2 added.
			if (p) {
				D = D.add (cX);
			} else {
				D = D.subtract (cX);
			}
			p = !p;
		}
		
		DecompositionSolver solverD = new LUDecomposition(D).getSolver();
		// Solves D·R = E, so R = D^-1 · numerator, without forming an explicit inverse.
		E = solverD.solve (E);
		// Squaring back the scaling by 2^s
		for (int i=0; i<s; i++) {
			// s squarings turn e^(A/2^s) back into e^A.
			E = E.multiply (E);
		}
		
		return E;
		
	}
	
		
}
