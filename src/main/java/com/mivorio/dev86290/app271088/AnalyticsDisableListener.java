package com.mivorio.dev86290.app271088;

import android.preference.Preference;

final class AnalyticsDisableListener implements Preference.OnPreferenceChangeListener {

	AnalyticsDisableListener() {
		/* NOP */
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast assumes newValue is a Boolean checked state. optOut holds its inverse.
		boolean enabled = (Boolean)newValue;
		boolean optOut = !enabled;
		
		// The "Disabled" event is sent before opting out, and the "Enabled" event only after
		// opting back in.
		if (optOut) {
			Analytics.reportEvent("Analytics", "Disabled in Prefs", null);
			com.google.analytics.tracking.android.v.a().c();
		}
		AnalyticsTracker.getInstance().setOptOut(optOut);
		if (!optOut) {
			Analytics.reportEvent("Analytics", "Enabled in Prefs", null);
		}
		
		return true;
	}
}
