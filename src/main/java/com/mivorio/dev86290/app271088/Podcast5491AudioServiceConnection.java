/*
 * Connects a Podcast5491 screen to the AudioService. On connect it stores the service, marks the
 * screen bound, then makes the screen and the service agree on one playlist. An empty service
 * takes the screen's playlist, while a service holding a different playlist wins and the screen
 * and its list adapter switch to it. Playback controls and the options menu are refreshed
 * afterwards.
 */
package com.mivorio.dev86290.app271088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the audio service and reconciles its playlist with this screen's playlist.
 */
final class Podcast5491AudioServiceConnection implements ServiceConnection {
    final Podcast5491 podcast;

    Podcast5491AudioServiceConnection(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be an AudioBinder; any other binder throws ClassCastException here.
        this.podcast.audioService = (AudioService) ((AudioBinder) iBinder).getService();
        // The flag and the service are both set before any of the screen's update calls run.
        this.podcast.serviceBound = true;
        this.podcast.updateServiceState();
        // Without a screen playlist there is nothing to reconcile, but the menu is still refreshed
        // below.
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // Service has no tracks yet: hand it this screen's playlist and the current shuffle
            // mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refresh();
                // The shuffle mode comes from the screen in both branches, so the screen's setting
                // replaces the one the service held.
                this.podcast.audioService.setShuffleMode(this.podcast.currentShuffleMode());
            } else if (this.podcast.playlist.isDifferent(servicePlaylist)) {
                // isDifferent is true for another id or a different track order. The screen then
                // takes the service's own playlist object.
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.refresh();
                this.podcast.audioService.setShuffleMode(this.podcast.currentShuffleMode());
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    // The adapter is given the same playlist, so the list shows the service's
                    // tracks.
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            // When the two playlists are equal, only this refresh runs.
            this.podcast.refreshPlaybackControls();
        }
        // Runs on every connect, with or without a playlist.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.podcast.serviceBound = false;
    }
}
