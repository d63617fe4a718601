/*
 * Switches the current time text between visible and invisible on each run, which makes it blink
 * when the runnable is posted repeatedly; currentTimeHidden records which state is showing.
 */
package com.mivorio.dev86290.app271088;

import android.view.View;

final class VisibilityBlinker implements Runnable {
    final Podcast5491 podcast;

    VisibilityBlinker(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // currentTimeHidden flips after every run.
        boolean nextState = true;
        // With no time view nothing happens, and the flag keeps its value.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.currentTimeHidden) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (this.podcast.currentTimeHidden) {
                nextState = false;
            }
            this.podcast.currentTimeHidden = nextState;
        }
    }
}
