package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the crash reporter of the Google Analytics Android SDK v2 (ProGuard name s): an
 * uncaught exception is kept as an event of its tracker and dispatched, then handed on to the
 * handler it was built with.
 */
public final class s implements Thread.UncaughtExceptionHandler {
	private final bn tracker;
	private final v serviceManager;
	private final Thread.UncaughtExceptionHandler next;

	public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler next, Context context) {
		this.tracker = tracker;
		this.serviceManager = serviceManager;
		this.next = next;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		tracker.a("Exception", String.valueOf(e), thread.getName(), null);
		serviceManager.c();
		if (next != null) {
			next.uncaughtException(thread, e);
		}
	}
}
