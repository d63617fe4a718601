/*
 * Toggles the current-time label between visible and hidden on each run, so repeated runs make it
 * blink. The flag flips after use and stays unchanged when the view is null.
 */
package com.mivorio.dev86290.app271088;

import android.view.View;

final class ProgressTask implements Runnable {
    final Podcast5491_Episode episode;

    ProgressTask(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    public final void run() {
        if (episode.currentTimeView != null) {
            if (episode.showCurrentTimeNext) {
                episode.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                episode.currentTimeView.setVisibility(View.INVISIBLE);
            }
            episode.showCurrentTimeNext = !episode.showCurrentTimeNext;
        }
    }
}
