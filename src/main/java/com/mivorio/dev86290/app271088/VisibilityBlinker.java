package com.mivorio.dev86290.app271088;

/**
 * Each run flips the current-time view between shown and hidden, so repeated runs make it blink.
 */
final class VisibilityBlinker implements Runnable {
    final Podcast5491 podcast;

    VisibilityBlinker(Podcast5491 podcast5491) {
        this.podcast = podcast5491;
    }

    @Override
    public final void run() {
        // Visibility 0 is VISIBLE and 4 is INVISIBLE; trackInfoEnabled flips after every run.
        boolean nextState = true;
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.trackInfoEnabled) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            if (this.podcast.trackInfoEnabled) {
                nextState = false;
            }
            this.podcast.trackInfoEnabled = nextState;
        }
    }
}
