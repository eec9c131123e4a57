package alvivia.lib.multicriteriathinner2;

import java.util.List;

/**
 * An interface for stands. Tells about decaying trees to thin.
 */
public interface HasDecayingTrees {

	public List<? extends DecayingTree> getRecentDeadCandidatesForThinning();

	/**
	 * Receives the chosen trees; MultiCriteriaThinner2Map calls this from preset().
	 */
	public void processRecentDeadToBeCut(List<? extends DecayingTree> selection);

}
