package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the main object of the Google Analytics Android SDK v2 (ProGuard name ap): one
 * tracker per tracking id, and the app-wide opt-out.
 */
public final class ap {
	private static ap instance;
	static boolean optOut;
	private final Map<String, bn> trackers = new HashMap<String, bn>();

	/** The one instance. */
	public static ap a(Context context) {
		if (instance == null) {
			instance = new ap();
		}
		return instance;
	}

	/** The tracker for a tracking id. */
	public bn a(String trackingId) {
		bn tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new bn();
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/** Reports the current opt-out to the callback. */
	public void a(as callback) {
		callback.a(optOut);
	}

	/** Sets the app-wide opt-out. */
	public void b(boolean appOptOut) {
		optOut = appOptOut;
	}
}
