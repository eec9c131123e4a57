package alvivia.lib.planthydraulics;

import alvivia.lib.planthydraulics.climate.PHClimateHour;
import alvivia.lib.planthydraulics.parameter.PHEvaporativeSiteParameters;
import alvivia.lib.planthydraulics.stomatalregulationtype.GSRegulRamp;
import alvivia.lib.planthydraulics.stomatalregulationtype.GSRegulSigmoid;
import alvivia.lib.planthydraulics.stomatalregulationtype.GSRegulTurgor;
import alvivia.lib.planthydraulics.stomatalregulationtype.StomatalRegulationType;

import java.io.BufferedWriter;

/**
 * Cell that turns stomatal regulation and the crown, stomatal and boundary-layer conductances into
 * a transpiration sink. PHLeaf creates it and links it between the leaf apoplasm and the leaf
 * symplasm.
 */
public class PHEvaporativeSite extends PHCell {

	public static final String GS_REGUL_TURGOR = "GS_REGUL_TURGOR";
	public static final String GS_REGUL_SIGMOID = "GS_REGUL_SIGMOID";
	public static final String GS_REGULATION_RAMP = "GS_REGULATION_RAMP";

	// links
	private PHLeaf leaf;

	// cell parameters & quantity
	private double initialCapacitance;

	// additional variables
	private double regulationFactor;
	private double gsClim;
	private double theoreticalTranspiration;
	private double leafStomatalTranspiration;
	private double gsLim;
	private double gCrown;
	private double gBoundaryLayer;
	private double gCanopyLim;
	private double lightAvailability;

	public PHEvaporativeSiteParameters esp;
	
	public PHEvaporativeSite(int id, String name, PHLeaf leaf, PHEvaporativeSiteParameters esp) {
		super(id, name, esp.initialWaterQuantity, esp.initialWaterPotential, esp.initialConductance);
		// links
		this.leaf = leaf;
		// cell parameters & quantity
		this.initialCapacitance = esp.initialCapacitance;
		this.capacitance = initialCapacitance;
		// options
		this.lightAvailability = esp.lightAvailability;
		this.esp = esp;
	}
	
	// water potential
	@Override
	public void computeWaterPotentialFromWaterQuantity(PHClimateHour climHour) {
		// The update is incremental, so the previous potential must be saved before it is
		// overwritten. Example: a quantity change of -2.916 with capacitance 1458 lowers the
		// potential by 0.002. Capacitance must not be zero.
		waterPotentialLastSmallTimeStep = waterPotential;
		waterPotential = waterPotentialLastSmallTimeStep
				+ (waterQuantity - waterQuantityLastSmallTimeStep) / capacitance;
		// The content is relative to initialWaterQuantity, which must be non-zero.
		relativeWaterContent = waterQuantity / initialWaterQuantity;
	}

	@Override
	public void computeCapacitance(PHClimateHour climHour) {
		// peut être utile au moment de l'ouverture 
		// pas nécessaire pour l'instant
	}

	/**
	 * Conductance is reset to its initial value on every call, so it stays constant.
	 */
	@Override
	public void computeConductance(PHClimateHour climHour, PHPlant plant) {
		// peut être utile au moment de l'ouverture 
		// pas nécessaire pour l'instant
		this.conductance=this.initialConductance;
	}

	// sink
	@Override
	public void computeSink(double explicitSmallTimeStep, PHClimateHour climHour) {

		// solve the (sigmoid) relationship to compute the turgor relative value
		
		// différentes possibilités de calcul, à expliciter
		this.regulationFactor = computeRegulationFactor(this.esp.stomatalRegulationType);

		// compute stomatal conductance with Jarvis model
		double leafTemperature = leaf.getLeafEnergyBalance().getLeafTemperature();
		double leafVpd = leaf.getLeafEnergyBalance().getLeafVPD();
		

		double Ca = 400.0; // CO² at atmosphere level
		// apply light availability factor
		double effectivePAR = climHour.PAR * lightAvailability;
		// calculate gsClim with Jarvis model
		gsClim = calculateGsJarvis(esp.gsMax, esp.gsNight, esp.JarvisPAR, esp.Tgs_optim, esp.Tgs_sens,
				leafTemperature, effectivePAR, Ca);

		// compute limited stomatal conductance with ecos method
		gsLim = gsClim * this.regulationFactor;

		// compute crown conductance from wind speed
		gCrown = esp.gCrown0 * Math.pow(climHour.windSpeed, 0.6);

		// compute transpiration
		gBoundaryLayer = leaf.getLeafEnergyBalance().getLeafBoundaryLayerConductance();
		// The three conductances act in series. Example: 30, 30 and 30 give 10. If gsLim is 0, 1/0
		// is Infinity in Java doubles, so gCanopyLim becomes 0 and transpiration stops.
		gCanopyLim = 1.0 / (1.0 / gCrown + 1.0 / gsLim + 1.0 / gBoundaryLayer);
		// VPD in kPa divided by 101.3 kPa gives a mole-fraction gradient.
		theoreticalTranspiration = gCanopyLim * leafVpd / 101.3;

		// calculate leaf stomatal transpiration for whole leaf
		double leafArea = leaf.getSymplasm().area;
		// The per-area flux is scaled to the whole leaf by the symplasm area.
		leafStomatalTranspiration = theoreticalTranspiration * leafArea;

		// add the leaf stomatal transpiration to the current sink sum value
		sinkSum += leafStomatalTranspiration;

	}

	/**
	 * Compute the stomatal regulation factor for the given regulation type,
	 * -1 if the type is unknown.
	 */
	private double computeRegulationFactor(StomatalRegulationType stomatalRegulationType) {
		double psi = leaf.getSymplasm().waterPotential;
		if (stomatalRegulationType instanceof GSRegulTurgor) {
			// The turgor ratio is clamped to [0, 1].
			double relativeTurgorPressure = Math.max(0.0,
					Math.min(leaf.getSymplasm().getTurgorPressure() / esp.turgorPressureMax, 1.0));
			return relativeTurgorPressure;
		} else if (stomatalRegulationType instanceof GSRegulSigmoid) {
			GSRegulSigmoid srt = (GSRegulSigmoid) stomatalRegulationType;
			// pgs12 and pgs88 must differ, or the slope is infinite. Example: pgs12 = -2.07 and
			// pgs88 = -2.62 give slope of about 181.8 and P50 = -2.345. At psi = P50 the factor is
			// 0.5, and it tends to 1 as psi rises above P50.
			double slope_gs = 100 / (srt.getSigmoid_pgs12() - srt.getSigmoid_pgs88());
			double P50_gs = (srt.getSigmoid_pgs12() + srt.getSigmoid_pgs88()) / 2;
			// sigmoid interpretation
			double PL_gs = 1 / (1 + Math.exp((slope_gs / 25) * (psi - P50_gs)));
			return 1 - PL_gs;
		} else if (stomatalRegulationType instanceof GSRegulRamp) {
			GSRegulRamp srt = (GSRegulRamp) stomatalRegulationType;
			// The ramp gives 1 above psiStartClosing, falls linearly to 0 at psiClose, and stays
			// at 0 below. Example: start -1, close -2, psi -1.5 gives 0.5.
			if (psi > srt.getPsiStartClosing()) {
				return 1.0;
			} else if (psi > srt.getPsiClose()) {
				return (psi - srt.getPsiClose()) / (srt.getPsiStartClosing() - srt.getPsiClose());
			} else {
				return 0.0;
			}
		} else {
			return -1.0;
		}

	}

	/**
	 * Jarvis model for stomatal conductance depending on PAR and leaf temperature
	 */
	private double calculateGsJarvis(double gsMax, double gsNight, double JarvisPAR, double Tgs_optim, double Tgs_sens,
			double leafTemperature, double PAR, double Ca) {

		// temperature regulation of the day and night conductances
		double regulGsTemperature = 1 + Math.pow((leafTemperature - Tgs_optim) / Tgs_sens, 2);
		// The divisor is always at least 1, so temperature can only lower gs. Example: optimum 25,
		// sensitivity 17, leaf at 42 gives divisor 2, which halves gsMax.
		double gsMax2 = Math.max(0, gsMax / regulGsTemperature);
		double gsNight2 = Math.max(0, gsNight / regulGsTemperature);

		// light response with PAR
		double gs_bound = gsNight2 + (gsMax2 - gsNight2) * (1 - Math.exp(-JarvisPAR * PAR));

		// gs in mmol.m-2.s-1.

		return gs_bound;
	}

	/**
	 * The stored conductance is returned whatever the parent cell is.
	 */
	@Override
	public double computeConductanceForFluxFrom(PHCell parentCell) {
		// conductance de la feuille qu'on prenne 1 ou 1000 ne change que l'intensité des 
		// échanges et donc le LWP à PSImax
		return conductance;
	}

	public PHLeaf getLeaf() {
		return leaf;
	}

	public double getGsLim() {
		return gsLim;
	}

	public double getRegulationFactor() {
		return regulationFactor;
	}

	public double getLeafStomatalTranspiration() {
		return leafStomatalTranspiration;
	}
	
	@Override
	public void writeCellLevelLine(BufferedWriter out, boolean writeHeader, int simulationDay, double time_s) throws Exception {
		String SEP = ";";

		// The header column order must match the value order in the line below.
		if (writeHeader) {
			// write header
			String header = "simulationDay" + SEP + "time_s" + SEP + "waterQuantity" + SEP + "waterPotential" + SEP
					+ "conductance" + SEP + "capacitance" + SEP + "relativeWaterContent" + SEP + "timeStepCFL"
					+ SEP + "sinkSum" + SEP + "fluxSum" + SEP + "regulationFactor" + SEP + "gsClim" + SEP + "gsLim"
					+ SEP + "gCrown" + SEP + "gBoundaryLayer" + SEP + "gCanopyLim" + SEP + "theoreticalTranspiration"
					+ SEP + "leafStomatalTranspiration" + SEP + "leafTemperature" + SEP + "leafVPD";
			out.write(header);
			out.newLine();
		}

		// write content
		String line = "" + simulationDay + SEP + time_s + SEP + waterQuantity + SEP + waterPotential + SEP
				+ conductance + SEP + capacitance + SEP + relativeWaterContent + SEP + timeStepCFL + SEP + sinkSum
				+ SEP + fluxSum + SEP + regulationFactor + SEP + gsClim + SEP + gsLim + SEP + gCrown + SEP
				+ gBoundaryLayer + SEP + gCanopyLim + SEP + theoreticalTranspiration + SEP + leafStomatalTranspiration
				+ SEP + leaf.getLeafEnergyBalance().getLeafTemperature() + SEP
				+ leaf.getLeafEnergyBalance().getLeafVPD();
		out.write(line);
		out.newLine();

	}

}
