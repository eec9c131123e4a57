/*
 * Holds the fixed parameters of one plant species. The single constructor sets every field from
 * its arguments, whatever the deciduous flag, and the getters return them unchanged.
 */
package alvivia.lib.planthydraulics;

public class PHSpecies {

	private int id;
	private double fineRootRadius;
	private double betaRootProfile;
	private double rootToLeafAreaRatio;
	private double maxHeight;
	/**
	 * Public, unlike its neighbours, so other code can reassign it after construction;
	 * getRoot_maxDepth then returns the new value.
	 */
	public double root_maxDepth;
	private boolean deciduous;

	/**
	 * These -1 initialisers never survive construction, because the only constructor assigns all
	 * four fields from its arguments.
	 */
	private double Fcrit = -1; // if the species is deciduous
	public double Tbase = -1; // if the species is deciduous
	public int dayStart = -1; // if the species is deciduous
	public int nbDayLaiMax = -1; // if the species is deciduous
	public double leaf_size; // if the species is NOT deciduous
	public double leaf_angle; // if the species is NOT deciduous

	public PHSpecies(int id, double fineRootRadius, double betaRootProfile,
			double rootToLeafAreaRatio, double maxHeight, double root_maxDepth,
			boolean deciduous, double Fcrit, double Tbase, int dayStart,
			int nbDayLaiMax, double leaf_size, double leaf_angle) {
		super();
		this.id = id;
		this.fineRootRadius = fineRootRadius;
		this.betaRootProfile = betaRootProfile;
		this.rootToLeafAreaRatio = rootToLeafAreaRatio;
		this.maxHeight = maxHeight;
		this.root_maxDepth = root_maxDepth;
		this.deciduous = deciduous;

		this.Fcrit = Fcrit;
		this.Tbase = Tbase;
		this.dayStart = dayStart;
		this.nbDayLaiMax = nbDayLaiMax;
		this.leaf_size = leaf_size;
		this.leaf_angle = leaf_angle;
	}

	public int getId() {
		return id;
	}

	public double getFineRootRadius() {
		return fineRootRadius;
	}

	public double getBetaRootProfile() {
		return betaRootProfile;
	}

	public double getRootToLeafAreaRatio() {
		return rootToLeafAreaRatio;
	}

	public double getMaxHeight() {
		return maxHeight;
	}

	public double getRoot_maxDepth() {
		return root_maxDepth;
	}

	/**
	 * The flag does not change what is stored or returned: all six phenology and leaf fields are
	 * kept in either case, and the field comments mark which set applies.
	 */
	public boolean isDeciduous() {
		return deciduous;
	}

	public double getFcrit() {
		return Fcrit;
	}

	public double getTbase() {
		return Tbase;
	}

	public int getDayStart() {
		return dayStart;
	}

	public int getNbDayLaiMax() {
		return nbDayLaiMax;
	}

	public double getLeaf_size() {
		return leaf_size;
	}

	public double getLeaf_angle() {
		return leaf_angle;
	}

}
