/*
 * Stand-in for quebecmrnfutility's 2014 height-diameter relationship: the stand it works on.
 */
package quebecmrnfutility.predictor.hdrelationships.generalhdrelation2014;

import repicea.simulation.hdrelationships.HDRelationshipStand;

public interface Heightable2014Stand extends HDRelationshipStand {}
