/*
 * An immutable value that pairs a component name with a long time and a float weight, with equals,
 * hashCode and toString all built from those three fields. Two records are equal only when all
 * three fields match. Weights are compared by their float bit patterns, so two NaN weights are
 * equal while 0.0f and -0.0f are not.
 */
package com.mivorio.dev86290.app271088;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityUsageRecord {
	public final ComponentName activity;
	public final long time;
	public final float weight;

	public ActivityUsageRecord(ComponentName activity, long time, float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * The string must be in flattened "package/class" form; without a '/' separator,
	 * unflattenFromString returns null and the record holds a null activity.
	 */
	public ActivityUsageRecord(String activityClassName, long time, float weight) {
		this(ComponentName.unflattenFromString(activityClassName), time, weight);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ActivityUsageRecord other = (ActivityUsageRecord) obj;
		if (activity == null) {
			if (other.activity != null) {
				return false;
			}
		} else if (!activity.equals(other.activity)) {
			return false;
		}
		if (time != other.time) {
			return false;
		}
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activity == null) ? 0 : activity.hashCode());
		// Folds the high and low 32 bits of the time into one int, the same result as
		// Long.hashCode.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("; activity:").append(activity);
		builder.append("; time:").append(time);
		// BigDecimal prints the exact binary value of the float, so a weight of 0.1f appears as
		// 0.100000001490116119384765625 rather than 0.1.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
