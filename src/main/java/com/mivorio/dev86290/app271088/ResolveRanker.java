/*
 * Ranks resolve candidates by recent use. applyScores zeroes each candidate's weight, indexes the
 * candidates by package name, adds decayed weights from the usage history, then sorts the list in
 * place. The scores map is kept between calls and cleared at the start of each call.
 */
package com.mivorio.dev86290.app271088;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolveRanker implements Ranker {
    final ResolverRanking ranking;
    private final Map scores;

    ResolveRanker(ResolverRanking resolverRanking) {
        this.ranking = resolverRanking;
        this.scores = new HashMap();
    }

    @Override
    public final void applyScores(List candidates, List history) {
        scores.clear();
        int size = candidates.size();
        for (int i = 0; i < size; i++) {
            ScoredResolveInfo scoredResolveInfo = (ScoredResolveInfo) candidates.get(i);
            scoredResolveInfo.weight = 0.0f;
            // Candidates that share a package name collapse to the last one, so only that one
            // receives history weight.
            scores.put(scoredResolveInfo.resolveInfo.activityInfo.packageName, scoredResolveInfo);
        }
        // Newer usage records count more; each older matching record is damped by 0.95.
        float decay = 1.0f;
        for (int index = history.size() - 1; index >= 0; index--) {
            ActivityUsageRecord activityUsageRecord = (ActivityUsageRecord) history.get(index);
            ScoredResolveInfo candidate = (ScoredResolveInfo) scores.get(activityUsageRecord.activity.getPackageName());
            if (candidate != null) {
                // Example: three matching records of weight 1, from newest to oldest, add 1 + 0.95
                // + 0.9025 = 2.8525; records whose package isn't among the candidates don't
                // advance the decay.
                candidate.weight = (activityUsageRecord.weight * decay) + candidate.weight;
                decay = 0.95f * decay;
            }
        }
        // Sorts by ScoredResolveInfo's natural ordering, reordering the caller's list in place.
        Collections.sort(candidates);
    }
}
