/*
 * Routes the app's analytics calls to up to three back ends, each switched by a static flag: the
 * classes in com.google.analytics.tracking.android, the AnalyticsTracker singleton, and a
 * placeholder that only reads PlaceholderHolder. The user's choice is kept in the default
 * SharedPreferences under enable_analytics. setupPreferences shows that choice as a checkbox, and
 * the change listener it attaches depends on which back end is on. The event helpers fan out to
 * every enabled back end, so callers don't check the flags themselves.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class Analytics {

	/**
	 * With these values only the gaEnabled branches run, isAnyEnabled returns true, and
	 * setupPreferences attaches no change listener to the checkbox.
	 */
	private static boolean gaEnabled = true;
	private static boolean trackerEnabled = false;
	private static boolean placeholderEnabled = false;

	/**
	 * Returns false when the context or preferences are null. When the key was never stored it
	 * returns true, because getBoolean defaults to true here, so analytics counts as on until the
	 * user turns it off.
	 */
	static boolean isAnalyticsEnabled(Context context) {
		
		boolean analyticsEnabled = false;
		
		if (context != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			if (preferences != null) {
				analyticsEnabled = preferences.getBoolean("enable_analytics", true);
			}
		}
		
		return analyticsEnabled;
	}
	
	/**
	 * commit writes synchronously; a null context skips the write without error.
	 */
	static void saveAnalyticsPref(Context context, boolean enableAnalytics) {
		if (context != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("enable_analytics", enableAnalytics);
				editor.commit();
			}
		}
	}
	
	static void setupPreferences(SherlockPreferenceActivity prefsActivity) {
		// The analytics_prefs screen is added only when at least one back end is on.
		if (isAnyEnabled()) {
			prefsActivity.addPreferencesFromResource(R.xml.analytics_prefs);
			CheckBoxPreference cb = (CheckBoxPreference)prefsActivity.findPreference("enable_analytics");
			if (cb != null) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(prefsActivity);
				if (preferences != null) {
					PrefsSyncListener dispatchListener = new PrefsSyncListener(preferences, cb);
					// The tracker branch wins over the placeholder branch, which runs only while
					// trackerEnabled is false. The tracker gets dispatchListener, so its callbacks
					// update both the stored pref and the checkbox.
					if (trackerEnabled) {
						AnalyticsTracker.getInstance().setDispatchListener(dispatchListener);
						cb.setOnPreferenceChangeListener(new AnalyticsDisableListener());
					}
					else if (placeholderEnabled) {
						NullPlaceholder holder = PlaceholderHolder.placeholder;
						cb.setOnPreferenceChangeListener(new AnalyticsEnableListener());
					}
				}
			}
		}
	}
	
	static boolean isAnyEnabled() {
		return (gaEnabled || trackerEnabled || placeholderEnabled);
	}

	static void startActivity(Activity activity) {
		if (gaEnabled) {
			com.google.analytics.tracking.android.n.a().b(activity);
		}
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().sendEmptyEvent();
		}
		if (placeholderEnabled) {
			NullPlaceholder holder = PlaceholderHolder.placeholder;		
		}		
	}

	static void trackScreen(Activity activity, String screenName) {
		if (gaEnabled) {
			com.google.analytics.tracking.android.n.a().a(activity);
		}
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().sendScreen(screenName);
		}
		if (placeholderEnabled) {
			NullPlaceholder holder = PlaceholderHolder.placeholder;		
		}		
	}

	static void trackView(String viewName) {
		if (gaEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().c(viewName);
		}
	}

	/**
	 * trackEvent sends to the library and trackInternalEvent sends to AnalyticsTracker; each
	 * checks its own flag.
	 */
	static void reportEvent(String category, String action, String label) {
		trackEvent(category, action, label);
		trackInternalEvent(category, action, label);
		if (placeholderEnabled) {
			NullPlaceholder holder = PlaceholderHolder.placeholder;		
		}		
	}

	static void trackEvent(String category, String action, String label) {
		if (gaEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().a(category, action, label, null);
		}
	}

	static void trackInternalEvent(String category, String action, String label) {
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().sendEvent(category, action, label, null);
		}
	}

	/**
	 * AnalyticsTracker ignores sendEvent and sendScreen while its defaultTracker is null, and only
	 * initialize assigns it.
	 */
	static void initTracking(Context context) {
		if (gaEnabled) {
			com.google.analytics.tracking.android.n.a().a(context);
		}
		if (trackerEnabled) {
			AnalyticsTracker.getInstance().initialize(context);
		}
		if (placeholderEnabled) {
			NullPlaceholder holder = PlaceholderHolder.placeholder;		
		}		
	}

	/**
	 * The AdMob helpers pass a null label; AnalyticsTracker.sendEvent replaces it with the package
	 * name, while the library call receives null unchanged.
	 */
	static void reportAdMobFailure() {
		reportEvent("AdMob", "Failed (Nothing Received)", null);
	}
	
	static void reportAdMobClick() {
		reportEvent("AdMob", "Clicked", null);
	}
	
	static void reportAdMobReceived() {
		reportEvent("AdMob", "Received", null);
	}

}
