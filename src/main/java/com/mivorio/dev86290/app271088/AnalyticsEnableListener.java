/*
 * Change listener for the analytics checkbox on the placeholder path. Unchecking reports the
 * disable event before calling v.a().c(); checking reports the enable event afterwards. It returns
 * true, so the new value is always stored.
 */
package com.mivorio.dev86290.app271088;

import android.preference.Preference;

final class AnalyticsEnableListener implements Preference.OnPreferenceChangeListener {

	AnalyticsEnableListener() {
		// NOP
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean enabled = (Boolean) newValue;
		boolean optOut = !enabled;

		if (optOut) {
			Analytics.reportEvent("Analytics", "Disabled in Prefs", null);
			com.google.analytics.tracking.android.v.a().c();
		}

		NullPlaceholder holder = PlaceholderHolder.placeholder;
		if (!optOut) {
			Analytics.reportEvent("Analytics", "Enabled in Prefs", null);
		}

		return true;
	}
}
