package com.mivorio.dev86290.app271088;

import android.widget.Toast;

final class UnableInfoToast implements Runnable {
    final Podcast5491 podcast;

    UnableInfoToast(Podcast5491 podcast5491) {
        this.podcast = podcast5491;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; progress dialog 3 is removed first.
        Toast.makeText(this.podcast, "Unable to get track info for that item.", 1).show();
    }
}
