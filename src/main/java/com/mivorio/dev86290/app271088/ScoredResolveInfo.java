/*
 * Pairs a ResolveInfo with a float weight so entries can be sorted by weight, highest first.
 * Equality and hash code look only at the weight, so two entries with different ResolveInfo
 * objects but equal weight count as equal.
 */
package com.mivorio.dev86290.app271088;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ScoredResolveInfo implements Comparable {
    final ResolverRanking owner;
    public final ResolveInfo resolveInfo;
    public float weight;

    public ScoredResolveInfo(ResolverRanking owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object other) {
        // Subtracts raw float bit patterns in reverse order; for non-negative weights this sorts
        // in descending order, so weight 2 comes before weight 1.
        return Float.floatToIntBits(((ScoredResolveInfo) other).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = true;

        if (this != o)
            if (o == null) {
                result = false;
            } else if (getClass() != o.getClass()) {
                result = false;
            } else if (Float.floatToIntBits(weight) != Float.floatToIntBits(((ScoredResolveInfo) o).weight)) {
                result = false;
            }

        return result;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append('[');
        sb.append("resolveInfo:").append(resolveInfo.toString());
        // new BigDecimal(float) prints the exact binary value, so a weight of 0.1 shows as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append(']');
        return sb.toString();
    }
}
