/*
 * Connects the episode screen to the audio service. On connect it stores the service on the
 * episode, marks it bound, sets up the seek bar and reconciles playlists. If the episode has its
 * own playlist, it either loads and plays that playlist or takes the service's matching copy.
 * Otherwise it takes the service's playlist only when that playlist belongs to this activity. On
 * disconnect it clears the service reference and the bound flag, so episode code must check
 * audioService for null.
 */
package com.mivorio.dev86290.app271088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Podcast5491_Episode episode;

    AudioServiceConnection(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be an AudioBinder; any other binder type throws ClassCastException here.
        episode.audioService = (AudioService) ((AudioBinder) service).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.setupSeekBar();
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                // When the service playlist is missing or empty, the else branch loads and plays
                // the episode's playlist at once.
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    // A different playlist replaces the service's only when the service state is
                    // none of Preparing, Playing or Paused, for example Stopped. Otherwise the
                    // current playback is left alone and nothing is loaded.
                    if (!episode.playlist.isSameAs(servicePlaylist)) {
                        // Only load our playlist when the service is not preparing, playing or paused
                        if (servicePlaylist.getState() != PlaybackState.Preparing && servicePlaylist.getState() != PlaybackState.Playing && servicePlaylist.getState() != PlaybackState.Paused) {
                            episode.audioService.load(episode.playlist);
                            episode.audioService.play();
                        }
                    }
                    else {
                        // Same playlist: use the service's copy
                        episode.playlist = servicePlaylist;
                    }
                }
                else {
                    episode.audioService.load(episode.playlist);
                    episode.audioService.play();
                }
                episode.invalidateOptionsMenu();
                // The progress timer restarts only when the service is paused on this screen's
                // track and the current item's key matches the service's current key.
                if (episode.audioService != null && episode.playlist.getCurrentEpisodeId() == episode.trackIndex && episode.audioService.state == PlaybackState.Paused) {
                    AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.matchesKey(episode.audioService.getCurrentKey())) {
                        episode.startProgressTimer();
                    }
                }
            }
            else {
                // Adopt the service's playlist if it belongs to this activity
                Playlist servicePlaylist = episode.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    // Adoption needs a non-empty playlist, getStatus() equal to 2, and a playlist
                    // recorded either for this activity's class name or for a package name that
                    // the class name contains.
                    if (servicePlaylist.size() > 0 && episode.audioService.getStatus() == 2) {
                        String activityName = episode.getClass().getName();
                        if (activityName.equals(servicePlaylist.getActivityName()) || activityName.contains(servicePlaylist.getPackageName())) {
                            episode.playlist = servicePlaylist;
                            episode.showTrack(episode.playlist.getCurrentEpisodeId());
                        }
                    }
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
