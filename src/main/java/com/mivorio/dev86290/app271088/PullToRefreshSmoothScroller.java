package com.mivorio.dev86290.app271088;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Runnable to control smooth scrolling of a pull-to-refresh header.
 * 
 */
final class PullToRefreshSmoothScroller implements Runnable {
	/**
	 * Moves the header from startScroll to targetScroll over 190 ms and reposts itself on the
	 * handler until it gets there or stop() is called.
	 */
	private final Handler handler;
	private final Interpolator interpolator;
	private final int startScroll, targetScroll;
	final PullToRefreshBase pullToRefresh;

	private boolean running;
	private long startTime;
	private int currentHeaderScroll;

	public PullToRefreshSmoothScroller(PullToRefreshBase pullToRefresh, Handler handler, int startScroll, int targetScroll) {
		this.pullToRefresh = pullToRefresh;
		running = true;
		startTime = -1;
		currentHeaderScroll = -1;
		this.handler = handler;
		this.startScroll = startScroll;
		this.targetScroll = targetScroll;
		interpolator = new AccelerateDecelerateInterpolator();
	}

	/**
	 * Clearing the flag and removing pending callbacks keeps a run that is already executing from
	 * posting itself again.
	 */
	public final void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		/**
		 * Only set startTime if this is the first time we're starting, else
		 * actually calculate the Y delta
		 */
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		} else {
			/**
			 * The elapsed time is normalized to the range 0..1000 over a
			 * duration of 190 ms.
			 */
			long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / 190;
			// Clamping keeps the interpolator input within 0..1. From 190 ms on, the value is
			// exactly 1000, so the header lands on targetScroll and the loop ends.
			normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

			// Example: start 0, target -100, 95 ms elapsed gives 500/1000. The
			// accelerate-decelerate curve at 0.5 is 0.5, so deltaY is -50 and the scroll is -50.
			final int deltaY = Math.round((startScroll - targetScroll) * interpolator.getInterpolation(normalizedTime / 1000f));
			currentHeaderScroll = startScroll - deltaY;
			pullToRefresh.setHeaderScroll(currentHeaderScroll);
		}

		// If we're not at the target Y, keep going...
		if (running && targetScroll != currentHeaderScroll) {
			// About one frame between steps. The first run only records the start time and posts
			// again.
			handler.postDelayed(this, 16);
		}
	}
}
