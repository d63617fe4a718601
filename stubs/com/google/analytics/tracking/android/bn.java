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
	boolean anonymizeIp;
	String appVersion;

	/** setAnonymizeIp */
	public void a(boolean anonymize) {
		anonymizeIp = anonymize;
	}

	/** setAppVersion */
	public void b(String version) {
		appVersion = version;
	}

	/** sendView */
	public void c(String viewName) {
		if (!ap.optOut) {
			views.add(viewName);
		}
	}

	/** sendEvent */
	public void a(String category, String action, String label, Long value) {
		if (!ap.optOut) {
			events.add(category + "|" + action + "|" + label + "|" + value);
		}
	}
}
