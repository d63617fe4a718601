package com.mivorio.dev86290.app271088;

import android.preference.Preference;

/**
 * Same event order as AnalyticsDisableListener, but setOptOut is never called. This is the
 * listener used for the placeholder branch.
 */
final class AnalyticsEnableListener implements Preference.OnPreferenceChangeListener {

	AnalyticsEnableListener() {
		// NOP
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean newBool = (Boolean) newValue;
		boolean enable = !newBool;

		if (enable) {
			Analytics.reportEvent("Analytics", "Disabled in Prefs", null);
			com.google.analytics.tracking.android.v.a().c();
		}

		NullPlaceholder holder = PlaceholderHolder.placeholder;
		if (!enable) {
			Analytics.reportEvent("Analytics", "Enabled in Prefs", null);
		}

		return true;
	}
}
