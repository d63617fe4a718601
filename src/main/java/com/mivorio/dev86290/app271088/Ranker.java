/*
 * A single-method contract whose lists are raw, so their element types are not checked at compile
 * time.
 */
package com.mivorio.dev86290.app271088;

import java.util.List;

/**
 * Orders ScoredResolveInfo candidates using a history of ActivityUsageRecords.
 */
interface Ranker {
    void applyScores(List candidates, List history);
}
