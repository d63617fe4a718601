package com.google.analytics.tracking.android;

/**
 * Stand-in for AppOptOutCallback of the Google Analytics Android SDK v2 (ProGuard name as).
 */
public interface as {
	/** reportAppOptOut */
	void a(boolean optOut);
}
