/*
 * Implements the library's as callback for the settings screen. Each a(boolean) call commits the
 * inverse value to enable_analytics and sets the checkbox to match, so the stored pref and the UI
 * agree.
 */
package com.mivorio.dev86290.app271088;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class PrefsSyncListener implements com.google.analytics.tracking.android.as {
	
	final CheckBoxPreference preference;
	final SharedPreferences preferences;
	
	PrefsSyncListener(SharedPreferences preferences, CheckBoxPreference preference) {
		this.preferences = preferences;
		this.preference = preference;
	}

	@Override
	public void a(boolean optOut) {
		boolean enabled = !optOut;
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("enable_analytics", enabled);
		editor.commit();
		
		preference.setChecked(enabled);
	}
}
