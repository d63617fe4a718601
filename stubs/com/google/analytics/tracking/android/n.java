package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the screen tracking entry of the Google Analytics Android SDK v2, under the ProGuard
 * name that the app calls (n). No registry serves that SDK. It keeps the activities started and stopped, and
 * its tracker (bn) keeps the screen views and events, in memory so that a test can read them.
 * Nothing goes to the network.
 */
public final class n {
	private static final n instance = new n();
	private static bn tracker;

	public final List<String> started = new ArrayList<String>();
	public final List<String> stopped = new ArrayList<String>();
	private Context context;

	/** The one instance. */
	public static n a() {
		return instance;
	}

	/** The tracker that screen views and events go to. */
	public static bn b() {
		if (tracker == null) {
			tracker = new bn();
		}
		return tracker;
	}

	/** Takes the app context. */
	public void a(Context context) {
		this.context = (context != null) ? context.getApplicationContext() : null;
	}

	/** A screen started: its name is kept as a screen view. */
	public void a(Activity activity) {
		a((Context) activity);
		String name = activity.getClass().getCanonicalName();
		started.add(name);
		b().c(name);
	}

	/** A screen stopped: when no started screen is left, the hits are dispatched. */
	public void b(Activity activity) {
		stopped.add(activity.getClass().getCanonicalName());
		if (stopped.size() >= started.size()) {
			v.a().c();
		}
	}
}
