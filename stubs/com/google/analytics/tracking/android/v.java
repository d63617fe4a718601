package com.google.analytics.tracking.android;

/**
 * Stand-in for GAServiceManager of the Google Analytics Android SDK v2 (ProGuard name v): keeps
 * the dispatch period and counts dispatches. There is no network, so a dispatch sends nothing.
 */
public final class v {
	private static final v instance = new v();
	public int dispatchPeriod = 1800;
	public int dispatches;

	/** getInstance */
	public static v a() {
		return instance;
	}

	/** setDispatchPeriod, in seconds */
	public void a(int seconds) {
		dispatchPeriod = seconds;
	}

	/** dispatch */
	public void c() {
		dispatches++;
	}
}
