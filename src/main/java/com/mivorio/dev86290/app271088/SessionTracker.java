/*
 * Static state shared by every screen: one banner, which is kept until a screen is destroyed, and
 * a count of started screens. Each on* method only forwards to its mark* or record* counterpart,
 * so both call paths do the same work. Ad lifecycle notices go to AdFallbackController. Analytics
 * hits are flushed on every onPause() and when the started count falls back to zero.
 */
package com.mivorio.dev86290.app271088;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle hooks (Podcast5491 calls the mark* names, the episode screen the on*
 * names), handed on to the ad code and to Analytics. The banner shown is the default one, with
 * AdFallbackController as its host for the switched-off networks.
 */
final class SessionTracker {

	/**
	 * Replaced by each attachBanner call; markDestroyed acts on whichever banner was attached
	 * last.
	 */
	private static BannerView banner;
	/**
	 * Never goes below zero, because markStopped ignores a stop that has no matching start.
	 */
	private static int startedScreens;

	static void attachBanner(Activity activity, LinearLayout container) {
		// attachBanner sends the create notice itself before building the banner.
		onCreate(activity);
		AdFallbackController controller = new AdFallbackController();
		controller.resetFallback();
		banner = new DefaultBanner();
		banner.host = controller;
		banner.visible = banner.showAnimated(activity, container, ScrollDirection.DOWN);
	}

	static void onCreate(Activity activity) {
		AdFallbackController.notifyStart(activity);
	}

	static void markStarted() {
		startedScreens++;
	}

	static void onStart() {
		markStarted();
	}

	/**
	 * onStart follows, and counts the screen again.
	 */
	static void markRestarted() {
	}

	static void markResumed(Activity activity) {
		AdFallbackController.notifyResume(activity);
	}

	static void onResume(Activity activity) {
		markResumed(activity);
	}

	static void markPaused(Activity activity) {
		AdFallbackController.notifyPause(activity);
	}

	static void onPause(Activity activity) {
		markPaused(activity);
	}

	/**
	 * Dispatches the analytics hits kept so far.
	 */
	static void flushSession() {
		if (Analytics.isAnyEnabled()) {
			com.google.analytics.tracking.android.v.a().c();
		}
	}

	/**
	 * Unlike onPause(Activity), this overload sends no ad notice and only flushes analytics.
	 */
	static void onPause() {
		flushSession();
	}

	/**
	 * The session ends when its last screen stops.
	 */
	static void markStopped() {
		// With two screens started, the first stop leaves 1, and only the second stop flushes.
		if (startedScreens > 0 && --startedScreens == 0) {
			flushSession();
		}
	}

	static void onStop() {
		markStopped();
	}

	static void markDestroyed(Activity activity) {
		if (banner != null) {
			banner.onDestroy(activity);
		}
	}

	static void onDestroy(Activity activity) {
		markDestroyed(activity);
	}

	static void recordBack(Activity activity) {
		Analytics.trackInternalEvent(activity.getClass().getSimpleName(), "Back", null);
	}

	static void onBackPressed(Activity activity) {
		recordBack(activity);
	}
}
