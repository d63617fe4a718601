package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tracker of the Google Analytics Android SDK v2 (ProGuard name bn): keeps the
 * screen views and events it is sent, as "category|action|label|value", unless the app opted out.
 */
public final class bn {
	public final List<String> views = new ArrayList<String>();
	public final List<String> events = new ArrayList<String>();
	boolean flag;
	String version;

	/** A flag that the app sets at start (kept; nothing reads it here). */
	public void a(boolean value) {
		flag = value;
	}

	/** The app version that the app sets at start (kept; nothing reads it here). */
	public void b(String version) {
		this.version = version;
	}

	/** A screen view. */
	public void c(String viewName) {
		if (!ap.optOut) {
			views.add(viewName);
		}
	}

	/** An event. */
	public void a(String category, String action, String label, Long value) {
		if (!ap.optOut) {
			events.add(category + "|" + action + "|" + label + "|" + value);
		}
	}
}
