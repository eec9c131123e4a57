/*
 * Stand-in for quebecmrnfutility's 2009 height-diameter relationship: the stand it works on.
 */
package quebecmrnfutility.predictor.hdrelationships.generalhdrelation2009;

import repicea.simulation.hdrelationships.HDRelationshipStand;

public interface Heightable2009Stand extends HDRelationshipStand {}
