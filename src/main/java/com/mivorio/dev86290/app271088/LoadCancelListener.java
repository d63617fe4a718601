/*
 * Stops a pending track info lookup when its loading dialog is cancelled. It cancels trackInfoTask
 * with interruption, clears the task and item fields, hides the refresh indicator and removes the
 * loading dialog.
 */
package com.mivorio.dev86290.app271088;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Podcast5491 podcast;

    LoadCancelListener(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A null task means no lookup is running, so the cancel does nothing.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.hideRefreshIndicator();
            this.podcast.removeDialog(Podcast5491.GET_TRACK_INFO_DIALOG_ID);
        }
    }
}
