/*
 * Sends a click on its view to the episode screen's pausePlayback, keeping that screen for the
 * listener's lifetime.
 */
package com.mivorio.dev86290.app271088;

import android.view.View;

final class PauseClickListener implements View.OnClickListener {
    final Podcast5491_Episode episode;

    PauseClickListener(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
