/*
 * Posted when track info can't be fetched for an item; it removes the loading dialog and shows a
 * long toast saying so.
 */
package com.mivorio.dev86290.app271088;

import android.widget.Toast;

final class UnableInfoToast implements Runnable {
    final Podcast5491 podcast;

    UnableInfoToast(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast5491.GET_TRACK_INFO_DIALOG_ID);
        // The progress dialog is removed first.
        Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
