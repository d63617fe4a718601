package com.mivorio.dev86290.app271088;

import android.view.View;

/**
 * Each run flips the current-time view between shown and hidden, so repeated runs make it blink.
 */
final class VisibilityBlinker implements Runnable {
    final Podcast5491 podcast;

    VisibilityBlinker(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // trackInfoEnabled flips after every run.
        boolean nextState = true;
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.trackInfoEnabled) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (this.podcast.trackInfoEnabled) {
                nextState = false;
            }
            this.podcast.trackInfoEnabled = nextState;
        }
    }
}
