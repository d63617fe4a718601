/*
 * Copies the audio service's position into the episode's seek bar and time label, then reposts
 * itself on the seek bar every second while playback continues.
 */
package com.mivorio.dev86290.app271088;

final class ProgressRunnable implements Runnable {
    final Podcast5491_Episode episode;

    ProgressRunnable(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    public final void run() {
        // With no seek bar or service, or a service neither playing nor paused, nothing is updated
        // and no repost is scheduled.
        if (episode.seekBar == null || episode.audioService == null || !(episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            return;
        }
        // The position is shown only when the service holds this playlist and this track index.
        boolean syncedWithService = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) && episode.audioService.getCurrentEpisodeId() == episode.trackIndex;
        if (syncedWithService) {
            int pos = episode.audioService.getPosition();
            // A position of zero or less shows as 0:00.
            if (pos > 0) {
                episode.seekBar.setProgress(pos);
                episode.setCurrentTime(Formats.formatDurationMillis(pos));
            } else {
                episode.seekBar.setProgress(0);
                episode.setCurrentTime("0:00");
            }
        }
        if (episode.audioService.isPlaying()) {
            episode.seekBar.postDelayed(episode.progressRunnable, 1000L);
        }
    }
}
