package artemis2014.model;

import artemis2014.model.Utils.Artemis2014Utils;

import alvivia.defaulttype.Tree;
import alvivia.util.extendeddefaulttype.ExtMethodProvider;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data validation methods of Artemis module
 */

public class ArtDataValidation {

	/** Retourne vrai si la surface terrière est à l'extérieur des limites fixée par la régression quantile et faux sinon
	 * @param baseArea la surface terrière
	 * @param nBresTiges le nombre de tiges à l'hectare
	 * @param interceptInf l'ordonnée à l'origine de la limite inférieure
	 * @param penteInf la pente de la limite inférieure
	 * @param interceptSup l'ordonnée à l'origine de la limite supérieure
	 * @param penteSup la pente de la limite supérieure
	 * @return vrai si une des limites est dépassée
	 */
	public static boolean isRegressionQuantile(double baseArea, double nBresTiges, double interceptInf, double penteInf, double interceptSup, double penteSup) {
		boolean isRegression = false;
		
		if (isRegressionQuantileLimInf(baseArea, nBresTiges, interceptInf, penteInf)
				|| isRegressionQuantileLimSup(baseArea, nBresTiges, interceptSup, penteSup)){
			isRegression = true;
		}
		return isRegression;
	}
	
	
	/** Retourne vrai si la surface terrière est à l'extérieur des limites inférieures fixées par la régression quantile et faux sinon
	 * @param baseArea la surface terrière
	 * @param nBresTiges le nombre de tiges à l'hectare
	 * @param interceptInf l'ordonnée à l'origine de la limite inférieure
	 * @param penteInf la pente de la limite inférieure
	 * @return vrai si la limite inférieure est dépassée
	 */
	public static boolean isRegressionQuantileLimInf(double baseArea, double nBresTiges, double interceptInf, double penteInf) {
		boolean isRegression = false; 
		// Tests log(N + 1) against a line in log(G + 1), so zero stems or zero basal area give 0
		// rather than minus infinity. Example: G = 20, intercept 2 and slope 1 give a limit of 2 +
		// ln 21 ≈ 5.04; N = 100 gives ln 101 ≈ 4.62, below it, so the plot is flagged. A value
		// below -1 gives NaN, and neither limit flags it.
		if (Math.log(nBresTiges + 1) < getLimiteInf(baseArea, interceptInf, penteInf)) {
			isRegression = true;
		}
		return isRegression;
	}
	
	static boolean isRegressionQuantileLimSup(double baseArea, double nBresTiges, double interceptSup, double penteSup) {
		boolean isRegression = false; 
		if (Math.log(nBresTiges + 1) > getLimiteSup(baseArea, interceptSup, penteSup)) {
			isRegression = true;
		}
		return isRegression;
	}
	
	private static double getLimiteSup(double baseArea, double interceptSup, double penteSup) {
		return interceptSup + penteSup * Math.log(baseArea + 1);
	}
	
	private static double getLimiteInf(double basalArea, double interceptInf, double penteInf) {
		return interceptInf + penteInf * Math.log(basalArea + 1);
	}
	
	
	
	/** Cette méthode valide deux paramètres d'un peuplement pour repésenter une placette biologique, soit la surface terrière et le nombre de tiges à l'ha.
	 * Elle effectue les deux contrôles suivants:
	 * 1 - vérifie l'adéquation entre les paramètres du peuplement par rapport à la régression quantile établie pour chaque VP.
	 * 2 - Vérifie si la surface terrière est entre la valeur min et max de ST pour chaque VP.
	 * 
	 * @param artStand {@link ArtStand} l'objet de type peuplement
	 * @param placetteId {@link String} l'ID de la placette.
	 * @param minMaxBPMap {@link Map} de surface terrière avec la VP comme clé.
	 * @param QRPMap {@link Map} de la régression quantile pour les limites maximales et minimales de la relation entre le nombre de tiges à l'hectare et la surface terrière
	 * @throws Exception Lève une exception de type {@link Exception} quand une erreur ce produit.
	 */
	public void validateData(ArtStand artStand, String placetteId, Map<String, List<Double>> minMaxBPMap, Map<String, List<Double>> QRPMap) throws Exception {
		
		try {
			
			//On vérifie le nombre de tiges à l'hectare et la surface terrière
			double nBresTiges = 0;
			double basalArea = 0;
			
			nBresTiges = getNbreTigesByHa(artStand);
			basalArea = getBasalStandArea(artStand);
			
			Artemis2014Utils instance = Artemis2014Utils.getInstance();
			
			// Each list holds, in this order, the lower intercept, lower slope, upper intercept
			// and upper slope. A potential vegetation absent from either map makes get return null
			// and raises a NullPointerException, which the catch below prints and rethrows.
			if(isRegressionQuantile(basalArea, nBresTiges, QRPMap.get(artStand.getPotentialVegetation()).get(0), QRPMap.get(artStand.getPotentialVegetation()).get(1),
					QRPMap.get(artStand.getPotentialVegetation()).get(2), QRPMap.get(artStand.getPotentialVegetation()).get(3))) {
				
				String msg = "La surface terrière de la placette est en dehors des limites de la végétation potentielle pour le nombre de tiges."
						+ "  ST :" + basalArea + ".   NB : " + nBresTiges; 
				instance.openAndWriteWarningInMap(artStand.getId(), msg);
			}
			
			//A ton vérifié le nombre de tiges à l'hectare et la surface terrière on fait la validation suivante...
			if (! (basalArea > minMaxBPMap.get(artStand.getPotentialVegetation()).get(0)
					&& basalArea < minMaxBPMap.get(artStand.getPotentialVegetation()).get(1))) {
				
				
				String msg = "La surface terrière de la placette est en dehors des limite. Surface ter : "
						 + basalArea + "  Veg Pot : " + artStand.getPotentialVegetation() 
						 + "  Min : " + minMaxBPMap.get(artStand.getPotentialVegetation()).get(0)
						 + "  Max : " + minMaxBPMap.get(artStand.getPotentialVegetation()).get(1);
				instance.openAndWriteWarningInMap(artStand.getId(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		
	}

	private double getBasalStandArea(ArtStand artStand) {
		ExtMethodProvider methodProvider = new ExtMethodProvider();
		// Converts plot totals to per-hectare values from an area in square metres: a 400 m² plot
		// gives a factor of 25. A zero area gives an infinite factor.
		double coefHa = 10000d / artStand.getArea();
		Collection<? extends Tree> trees = artStand.getTrees();
		return methodProvider.getG(artStand, trees) * coefHa;
	}
	

	/**
	 * Stem count per hectare, scaled the same way as the basal area.
	 */
	private double getNbreTigesByHa(ArtStand artStand) {
		ExtMethodProvider methodProvider = new ExtMethodProvider();
		double coefHa = 10000d / artStand.getArea();
		Collection<? extends Tree> trees = artStand.getTrees();
		return methodProvider.getN(artStand, trees) * coefHa;
	}

}
