/*
 * Shows the preferences from the podcast_preferences resource and lets Analytics add its own
 * entry. getPlayMode reads the chosen mode back from the default shared preferences as a PlayMode
 * constant name.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The settings screen: the play mode, and the analytics check box that Analytics adds.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {

	/**
	 * The key under which the play mode is stored as a PlayMode name.
	 */
	static final String PLAY_MODE = "play_mode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_preferences);
		Analytics.setupPreferences(this);
	}

	/**
	 * The stored play mode; STREAM when none or an unknown one is stored.
	 */
	static PlayMode getPlayMode(Context context) {
		// The default is the STREAM name, so an unset key parses to STREAM without reaching the
		// catch.
		String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAY_MODE, PlayMode.STREAM.name());
		try {
			return PlayMode.valueOf(mode);
		} catch (IllegalArgumentException e) {
			return PlayMode.STREAM;
		}
	}
}
