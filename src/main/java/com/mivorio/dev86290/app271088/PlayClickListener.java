package com.mivorio.dev86290.app271088;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast5491_Episode episode;

    PlayClickListener(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    /**
     * The analytics event is sent after playTrack returns, whatever that call did.
     */
    public final void onClick(View v) {
        episode.playTrack(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast5491");
    }
}
