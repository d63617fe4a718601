package com.google.analytics.tracking.android;

/**
 * Stand-in for the opt-out callback of the Google Analytics Android SDK v2 (ProGuard name as).
 */
public interface as {
	/** Receives the app's opt-out setting. */
	void a(boolean optOut);
}
