/*
 * Scrolls the track info view to the vertical offset held in podcast.trackInfoScrollY, reading
 * that field when the runnable runs rather than when it is created.
 */
package com.mivorio.dev86290.app271088;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Podcast5491 podcast;
    private final ScrollView trackInfoScroller;

    ScrollToRunnable(Podcast5491 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.trackInfoScroller = scrollView;
    }

    @Override
    public final void run() {
        this.trackInfoScroller.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
