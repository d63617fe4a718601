/*
 * Holds the AnalyticsTracker that AnalyticsTracker.getInstance() returns; it is created when this
 * class is loaded.
 */
package com.mivorio.dev86290.app271088;

final class TrackerHolder {
	public static final AnalyticsTracker instance = new AnalyticsTracker();
}
