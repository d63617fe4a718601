/*
 * Handles the seek bar on an episode screen. A drag by the user always updates the shown time, and
 * it seeks playback only when this episode is the service's current track. Programmatic changes,
 * touch start and touch stop are ignored.
 */
package com.mivorio.dev86290.app271088;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast5491_Episode episode;

    SeekListener(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean isCurrentTrack = true;
        // Changes that don't come from the user, or that happen with no audio service, are ignored
        // completely.
        if (fromUser && this.episode.audioService != null) {
            // False when no playlist is loaded, and then the episode can't be the current track
            // either.
            boolean playlistActive = this.episode.playlist != null && this.episode.playlist.contains(this.episode.audioService.getPlaylist());
            // Seeks the service only when this episode is its current track; otherwise only the
            // time text updates.
            if (!playlistActive || this.episode.audioService.getCurrentIndex() != this.episode.trackIndex) {
                isCurrentTrack = false;
            }
            if (isCurrentTrack) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(Formats.formatDurationMillis(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
