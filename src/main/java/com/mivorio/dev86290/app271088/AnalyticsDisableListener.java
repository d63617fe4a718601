package com.mivorio.dev86290.app271088;

import android.preference.Preference;

final class AnalyticsDisableListener implements Preference.OnPreferenceChangeListener {

	AnalyticsDisableListener() {
		/* NOP */
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The cast assumes newValue is a Boolean checked state. "enable" holds its inverse and is
		// passed on as the opt-out flag.
		boolean newBool = (Boolean)newValue;
		boolean enable = !newBool;
		
		// The "Disabled" event is sent before opting out, and the "Enabled" event only after
		// opting back in.
		if (enable) {
			Analytics.reportEvent("Analytics", "Disabled in Prefs", null);
			com.google.analytics.tracking.android.v.a().c();
		}
		AnalyticsTracker.getInstance().setOptOut(enable);
		if (!enable) {
			Analytics.reportEvent("Analytics", "Enabled in Prefs", null);
		}
		
		return true;
	}
}
