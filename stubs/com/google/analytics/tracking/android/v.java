package com.google.analytics.tracking.android;

/**
 * Stand-in for the dispatcher of the Google Analytics Android SDK v2 (ProGuard name v): keeps
 * the dispatch period and counts dispatches. There is no network, so a dispatch sends nothing.
 */
public final class v {
	private static final v instance = new v();
	public int dispatchPeriod = 1800;
	public int dispatches;

	/** The one instance. */
	public static v a() {
		return instance;
	}

	/** The dispatch period, in seconds. */
	public void a(int seconds) {
		dispatchPeriod = seconds;
	}

	/** Sends the kept hits (here: counts the dispatch). */
	public void c() {
		dispatches++;
	}
}
