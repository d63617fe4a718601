/*
 * Clears showingTrackInfo when the dialog button this listener is attached to is clicked, so the
 * activity knows track info is no longer shown.
 */
package com.mivorio.dev86290.app271088;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Podcast5491 podcast;

    DialogOkListener(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
