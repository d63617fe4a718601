/*
 * Runnable posted on the progress seek bar of Podcast5491. With no audio service it does nothing
 * at all. With a service but no seek bar it calls updateServiceState and does not schedule another
 * run.
 */
package com.mivorio.dev86290.app271088;

/**
 * Syncs the seek bar and time text with the service position, re-posting itself
 * (progressUpdater) while playback continues.
 */
final class ProgressUpdater implements Runnable {
    final Podcast5491 podcast;

    ProgressUpdater(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.progressSeekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 means the service has no position; the bar still receives -1,
                // but the text shows 0:00.
                if (position != -1) {
                    this.podcast.progressSeekBar.setProgress(position);
                    this.podcast.showCurrentTime(Formats.formatDurationMillis(position));
                } else {
                    this.podcast.progressSeekBar.setProgress(position);
                    this.podcast.showCurrentTime("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    // Once playback stops or pauses the loop ends, and it starts again only if
                    // progressUpdater is posted again.
                    this.podcast.progressSeekBar.postDelayed(this.podcast.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // Reached only when the seek bar is null; no further run is scheduled after this.
            this.podcast.updateServiceState();
        }
    }
}
