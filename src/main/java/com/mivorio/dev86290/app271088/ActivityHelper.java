/*
 * Writes the preference defaults from podcast_preferences once; the false argument skips this on
 * later calls.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.preference.PreferenceManager;

final class ActivityHelper {

	/**
	 * Stores the settings' default values once, so that the first run reads them too.
	 */
	static void init(Activity activity) {
		PreferenceManager.setDefaultValues(activity, R.xml.podcast_preferences, false);
	}
}
