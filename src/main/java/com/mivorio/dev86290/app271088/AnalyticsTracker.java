/*
 * Wraps the analytics library in one shared instance taken from TrackerHolder. initialize builds
 * the library object ap and a tracker bn for one property id, and the send methods forward screens
 * and events to that tracker. Building the tracker and every send also require the static
 * initialized flag. On the first initialize call that leaves a tracker, it registers
 * OptOutCallback, calls v.a().a(300), and installs an s, built from the tracker and the previous
 * default uncaught exception handler, as the new default.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;

public final class AnalyticsTracker {
	private com.google.analytics.tracking.android.ap gaInstance;
	private com.google.analytics.tracking.android.bn defaultTracker;
	/**
	 * Application context that OptOutCallback uses to save the pref; set in initialize.
	 */
	Context appContext;
	private static boolean initialized = false;
	
	AnalyticsTracker() {
		/* NOP */
	}
	
	public static AnalyticsTracker getInstance() {
        return TrackerHolder.instance;
    }
	public void initialize(Context context) {
		// Read before appContext is assigned, so only the call that finds it unset runs the
		// one-time setup below.
		boolean firstInit = (appContext == null);
		
		if ((context != null) && initialized) {
			appContext = context.getApplicationContext();
			
			gaInstance = com.google.analytics.tracking.android.ap.a(context);
            defaultTracker = gaInstance.a("UA-00000000-0");
            defaultTracker.a(true);
            defaultTracker.b("3.3.1");     
		}
		
		if (firstInit) {
			if (defaultTracker != null) {
				setDispatchListener(new OptOutCallback(this));
				com.google.analytics.tracking.android.v.a().a(300);
				com.google.analytics.tracking.android.s exceptionReporter = new com.google.analytics.tracking.android.s(defaultTracker, com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), appContext);
                Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);	
			}
		}
    }
	
	public void setDispatchListener(com.google.analytics.tracking.android.as listener) {
		if (gaInstance != null) {
			gaInstance.a(listener);
		}
	}
    
    public void setOptOut(boolean optOut) {
    	if (gaInstance != null) {
    		gaInstance.b(optOut);
    	}
    }
	
    public void sendScreen(String screenName) {
    	if ((defaultTracker != null) && initialized) {
    		defaultTracker.c(screenName);
    	}
    }
    
    public void sendEmptyEvent() {
    	sendEvent("", "", "", 0L);
    }
    
    public void sendEvent(String eventCategory, String eventAction, String eventLabel, Long eventValue) {
    	if ((defaultTracker != null) && initialized) {
    		String label = (eventLabel != null) ? eventLabel : "com.mivorio.dev86290.app271088";
        	defaultTracker.a(eventCategory, eventAction, label, eventValue);
    	}
    }
}
