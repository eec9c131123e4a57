package alvivia.lib.simcp;

import alvivia.extension.intervener.simcpintervener.SizeClassGenericEnums;
import alvivia.lib.simcp.interfaces.MortalityParameter;
import alvivia.lib.simcp.interfaces.VigorDistributionParameters;

import jeeb.lib.util.Translator;

/**
 * This class defines the enums used by the simcp classes.
 *
 * <p>After adding a new enum to this class, its display string should be added
 * to the SimcpLabels properties.
 */
public class SimcpEnums {
    static {
        // Registers the label bundle that Translator.swap looks up for every display key in the
        // enums below. A new constant needs its key added to that bundle.
        Translator.addBundle("alvivia.lib.simcp.SimcpLabels");
    }

	/**
	 * Labels are read through this method so that the bundle is registered even when a nested enum
	 * is used before this class: calling it initialises this class first.
	 */
	private static String swap(String key) {
		return Translator.swap(key);
	}


	// Enum types used in SimCP classes

	/**
	 * Type of the H(Dom) curve.
	 */
	public enum HDomCurveType {
		FranceAA2(swap("franceAA2")),
		OuestMassifCentralPV(swap("ouestMassifCentralPV")),
		JMORandom(swap("JMORrandom")),
		AshOttoriniLegoffMethod(swap("ashOttoriniLegoffMethod")),
		BeechOttoriniLegoffMethod(swap("beechOttoriniLegoffMethod")),
		Custom(swap("custom"));

		/**
		 * Set once, when this enum class initializes, so a language change made later is not
		 * reflected in the label.
		 */
		private String displayString;

		HDomCurveType(String displayString) {
			this.displayString = displayString;
		}

		/**
		 * Returns the translated label, not the constant name. Code that needs a stable identifier
		 * should use name(), as getEnumsString does.
		 */
		@Override
		public String toString() {
			return displayString;
		}
	};

	/**
	 * Type of the stems disposition on the plot.
	 */
	public enum StemDispositionType {
		RectangularMesh(swap("rectMesh")),
		Uniform(swap("uniform")),
		Free(swap("free"));

		private String displayString;

		StemDispositionType(String displayString) {
			this.displayString = displayString;
		}

		@Override
		public String toString() {
			return displayString;
		}
	};

	/**
	 * Type of the mortality.
	 */
	public enum MortalityType {
		None(swap("none")),
		Reineke(swap("reineke")),
		LeGoffNingreOttorini(swap("leGoffNingreOttorini"));

		private String displayString;

		MortalityType(String displayString) {
			this.displayString = displayString;
		}

		@Override
		public String toString() {
			return displayString;
		}
	};

	/**
	 * Type of the parameters of reineke mortality.
	 */
	public enum ReinekeMortalityParameter implements MortalityParameter {
		Intercept(swap("lineIntercept")),
		CgFactor(swap("cgFactor"));

		private String displayString;

		ReinekeMortalityParameter(String displayString) {
			this.displayString = displayString;
		}

		@Override
		public String toString() {
			return displayString;
		}
	};

	/**
	 * Type of the parameters of the LeGoffNingreOttorini mortality.
	 */
	public enum LeGoffNingreOttoriniMortalityParameter implements MortalityParameter {
		/**
		 * Constant names and display keys are identical here. Renaming a constant changes its
		 * name() code but not its label.
		 */
		a(swap("a")),
		b(swap("b")),
		a1(swap("a1")),
		b1(swap("b1"));

		private String displayString;

		LeGoffNingreOttoriniMortalityParameter(String displayString) {
			this.displayString = displayString;
		}

		@Override
		public String toString() {
			return displayString;
		}
	};

	/**
	 * Type of the vigor distribution.
	 */
	public enum VigorDistributionType {
		Gaussian(swap("gaussian")),
		Weibull(swap("weibull"));

		private String displayString;

		VigorDistributionType(String displayString) {
			this.displayString = displayString;
		}

		@Override
		public String toString() {
			return displayString;
		}
	};

	/**
	 * Type of the Weibull vigor distribution parameter.
	 */
	public enum WeibullVigorDistributionParameter implements VigorDistributionParameters {
		Lambda(swap("lambda")),
		K(swap("k"));

		private String displayString;

		WeibullVigorDistributionParameter(String displayString) {
			this.displayString = displayString;
		}

		@Override
		public String toString() {
			return displayString;
		}
	};


	/**
	 * Type of the gaussian vigor distribution parameters.
	 */
	public enum GaussianVigorDistributionParameter implements VigorDistributionParameters {
		Mu(swap("mu")),
		Sigma(swap("sigma")),
		CoefficientOfVariation(swap("cv"));

		private String displayString;

		GaussianVigorDistributionParameter(String displayString) {
			this.displayString = displayString;
		}

		@Override
		public String toString() {
			return displayString;
		}
	};

	/**
	 * Type of the automatic thinning criteria.
	 */
	public enum AutoThinCriteriaType {
		/**
		 * The second argument is a fixed, untranslated keyword. It stays the same whatever
		 * language is active, unlike the display string.
		 */
		HDom(swap("HDom"), "HDom"),
		RDI(swap("RDI"), "RDI"),
		Age(swap("age"), "age");

		private String displayString;
		private String scriptKeyword;

		AutoThinCriteriaType(String displayString, String scriptKeyword) {
			this.displayString = displayString;
			this.scriptKeyword = scriptKeyword;
		}

		/**
		 * Locale-independent keyword for this criterion; see the constructor arguments.
		 */
		public String getScriptKeyword() {
			return scriptKeyword;
		}

		@Override
		public String toString() {
			return displayString;
		}
	}

	// Others.

	/**
	 * Returns a string containing in a friendly manner the content of all the
	 * enums of this class.
	 */
	public static String getEnumsString() {

		StringBuilder sb = new StringBuilder();
		// Each entry is printed as "translated label ==> name()". The right-hand side is the
		// constant identifier, so renaming a constant changes the code listed here.
		sb.append("Element Name ==> Element code\n");

		sb.append("\nHDom curve\n");
		// values() follows declaration order, so the listing order within each section matches the
		// enum source.
		for (HDomCurveType element : HDomCurveType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		sb.append("\nStem disposition on the plot\n");
		for (StemDispositionType element : StemDispositionType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		sb.append("\nVigor distribution\n");
		for (VigorDistributionType element : VigorDistributionType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		sb.append("\nMortality types\n");
		for (MortalityType element : MortalityType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		sb.append("\nAutomatic thinning criterium\n");
		for (AutoThinCriteriaType element : AutoThinCriteriaType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		// The sections from here on list enums declared in SizeClassGenericEnums, not in this
		// class.
		sb.append("\nAverage distance computation method\n");
		for (SizeClassGenericEnums.AverageDistanceComputationMethod element : SizeClassGenericEnums.AverageDistanceComputationMethod.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		sb.append("\nSize class type\n");
		for (SizeClassGenericEnums.SizeClassType element : SizeClassGenericEnums.SizeClassType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		sb.append("\nAlgorithm type\n");
		for (SizeClassGenericEnums.AlgorithmType element : SizeClassGenericEnums.AlgorithmType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		sb.append("\nAutomatic thinning target value type\n");
		for (SizeClassGenericEnums.AutoThinTargetValueType element : SizeClassGenericEnums.AutoThinTargetValueType.values()) {
			sb.append(element.toString()).append(" ==> ").append(element.name()).append("\n");
		}

		return sb.toString();
	}
}
