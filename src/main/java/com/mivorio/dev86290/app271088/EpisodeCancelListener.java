/*
 * Clears showingTrackInfo on Podcast5491 when the dialog it listens to is cancelled, for example
 * with the back key, so the flag matches the dismissed dialog.
 */
package com.mivorio.dev86290.app271088;

import android.content.DialogInterface;

final class EpisodeCancelListener implements DialogInterface.OnCancelListener {
    final Podcast5491 podcast;

    EpisodeCancelListener(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
