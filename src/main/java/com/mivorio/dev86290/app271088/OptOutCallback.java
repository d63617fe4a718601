/*
 * Implements the library's as callback; each a(boolean) call saves the inverse value as
 * enable_analytics using the tracker's application context.
 */
package com.mivorio.dev86290.app271088;

final class OptOutCallback implements com.google.analytics.tracking.android.as {
	final AnalyticsTracker tracker;
	
	OptOutCallback(AnalyticsTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void a(boolean optOut) {
		Analytics.saveAnalyticsPref(tracker.appContext, !optOut);
	}
}
