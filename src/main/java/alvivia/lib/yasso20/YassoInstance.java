package alvivia.lib.yasso20;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Instance of Yasso20.
 */
public class YassoInstance {
	
	// Parameters of Yasso
	private YassoParameters theta;
	
	private double t;  // simulation time (in years)
	
	private double[] T;  // monthly temperature
	
	private double P;  // precipitation
	
	private double[] init;  // initial carbon stocks before simulation
	
	private double[] b;  // litter input
	
	private double d;  // woody size

	
	/**
	 * Prepare a Yasso calculation with the given parameters. Call a calculate... method to start the calculation.
	 */
	public YassoInstance (
			YassoParameters yParameters, 
			double simulationTime,
			
			// T = climatic parameters
			double[] monthlyTemperature, 
			double precipitation,
			
			// Other parameters
			double[] initialCPool, 
			double[] litterInput,
			
			double woodySize) 
	{
		
		this.theta = yParameters;
		
		t = simulationTime;
		
		T = monthlyTemperature;
		P = precipitation;
		
		init = initialCPool;
		
		b = litterInput;
		
		d = woodySize;
		
	}

	
	/**
	 * Estimate mean temperature dependence over the 12 months.
	 */
	private double estimateMeanTemperatureDependence (double[] T, double temperatureParameter1, double temperatureParameter2) {
		double sum = 0;
		for (int m=0; m<12; m++) {
			// Assumes T holds at least 12 monthly values; each month contributes exp(p1*T +
			// p2*T^2).
			sum += Math.exp (temperatureParameter1 * T[m] + temperatureParameter2 * T[m]*T[m]);
		}
		return sum / 12.0;
	}

	
	/**
	 * Returns matrix A.
	 */
	private RealMatrix initialisation () throws YassoException {
		
		// Estimate mean temperature dependence. 
		double tem = this.estimateMeanTemperatureDependence (T, theta.index (22), theta.index (23));
		double temN = this.estimateMeanTemperatureDependence (T, theta.index (24), theta.index (25));
		double temH = this.estimateMeanTemperatureDependence (T, theta.index (26), theta.index (27));
		
		// P is divided by 1000. With P = 0 each factor is 0, so tem becomes 0 and the fallback
		// below is taken.
		tem *= (1 - Math.exp (theta.index (28) * P / 1000));
		temN *= (1 - Math.exp (theta.index (29) * P / 1000));
		temH *= (1 - Math.exp (theta.index (30) * P / 1000));
		
		// Size dependence is (1 + θ33·d + θ34·d²)^(-|θ35|); d = 0 gives term_a = 1 and size_dep =
		// 1.
		double term_a = 1 + theta.index (33) * d + theta.index (34) * d*d;
		double term_b = - Math.abs (theta.index (35));
		double size_dep = Math.pow (term_a, term_b);
		// A negative base with a non-integer exponent yields NaN, which is replaced by 1.
		// Otherwise the value is capped at 1.
		if (Double.isNaN (size_dep)) {
			size_dep = 1;
			
		} else {
			size_dep = Math.min (1, size_dep);
		}
		
		
		// When decomposition is negligible, no matrix is built and the stock simply accumulates:
		// init + b·t, e.g. 2 + 0.5·1 = 2.5.
		if (tem <= 1e-16) {
			RealVector init_vector = new ArrayRealVector (init);
			RealVector b_vector = new ArrayRealVector (b);
			RealVector p = b_vector.mapMultiply (t);
			RealVector xt = init_vector.add (p);
			
			throw new YassoException (xt.toArray());
			
		} else {
		
			// abs keeps every rate non-negative whatever the sign of the parameters.
			double[] alpha = {Math.abs (theta.index (1)), Math.abs (theta.index (2)), Math.abs (theta.index (3)), 
					Math.abs (theta.index (4)), Math.abs (theta.index (32))};
			
			// The fifth pool (H) receives fraction θ31 from each of the first four pools and sends
			// nothing back; its column holds only the -1.
			double[][] rows = {
					{-1, theta.index (5), theta.index (6), theta.index (7), 0},
					{theta.index (8), -1, theta.index (9), theta.index (10), 0},
					{theta.index (11), theta.index (12), -1, theta.index (13), 0},
					{theta.index (14), theta.index (15), theta.index (16), -1, 0},
					{theta.index (31), theta.index (31), theta.index (31), theta.index (31), -1}
			};
			RealMatrix A_p = new Array2DRowRealMatrix (rows);
			
			// Multiply elementwise
			double alpha1 = alpha[0], alpha2 = alpha[1], 
					alpha3 = alpha[2], alpha4 = alpha[3], alpha5 = alpha[4];
			// The fourth pool uses temN and H uses temH; H gets no size_dep.
			double[] k = {tem*alpha1*size_dep, tem*alpha2*size_dep, 
					tem*alpha3*size_dep, temN*alpha4*size_dep, temH*alpha5};
			DiagonalMatrix k_matrix = new DiagonalMatrix (k);
			// Right-multiplying by diag(k) scales column j by k[j], the loss rate of pool j.
			RealMatrix A = A_p.multiply (k_matrix);
			return A;
			
		}
		
	}
	
	
	/**
	 * Returns the array of awenh carbon stock at equilibrium for the given litter input b.
	 */
	public double[] calculateSteadyState () {
		
		try {
			
			RealMatrix A = this.initialisation ();  // may throw YassoException if tem <= 1e-16
			
			// Equilibrium of dx/dt = A x + b is x = (-A)^-1 b. A singular matrix makes solve
			// throw, and that exception is not caught here.
			RealMatrix minus_A = A.scalarMultiply (-1);
			LUDecomposition decomposition = new LUDecomposition (minus_A);
			DecompositionSolver solver = decomposition.getSolver ();
			
			RealVector b_vector = new ArrayRealVector (b);
			RealVector xt = solver.solve (b_vector);
			
			return xt.toArray ();
			
		} catch (YassoException e) {
			// In the fallback this is init + b·t, not an equilibrium.
			return e.getCarbonStock ();
			
		}
		
	}
	
	
	/**
	 * Returns the array of awenh carbon stock after the simulation, using given init and b.
	 */
	public double[] calculateNewSoilCarbonStock () throws Exception {
		
		try {
			
			RealMatrix A = this.initialisation ();  // may throw YassoException if tem <= 1e-16
			
			RealVector init_vector = new ArrayRealVector (init);
			// Closed form x(t) = A^-1 (e^(At) (A·init + b) - b); z1 is A·init + b.
			RealVector term_a = A.operate (init_vector);
			
			RealVector b_vector = new ArrayRealVector (b);
			RealVector z1_vector = term_a.add (b_vector);
			
			RealMatrix At = A.scalarMultiply (t);
			
			// Calculate e^(At) by Pade approximation
			MatrixExponentialPade me = new MatrixExponentialPade (At, 8);
			RealMatrix mexpAt = me.expm ();
			
			RealVector mexpAtz1 = mexpAt.operate (z1_vector);
			RealVector z2_vector = mexpAtz1.subtract (b_vector);
			
			// Solving with A applies the A^-1 of the closed form.
			DecompositionSolver solver = new LUDecomposition (A).getSolver ();
			
			RealVector xt = solver.solve (z2_vector);
			
			return xt.toArray ();
			
		} catch (YassoException e) {
			return e.getCarbonStock ();
			
		}
		
	}
	
	
	/**
	 * Comma-separated values; an empty array gives "".
	 */
	public static String toString (double[] tab) {
		StringBuffer b = new StringBuffer ();
		for (int i=0; i<tab.length; i++) {
			b.append (tab[i]+"");
			if (i<tab.length-1) {
				b.append (", ");
			}
		}
		return ""+b;
	}
	
	
}
