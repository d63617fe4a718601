/*
 * Connects the activity to the audio cache service and copies that binding into fields of
 * Podcast5491. On connect it stores the service, sets audioCacheBound, points the cache at its
 * file and gives it to the list adapter as status source, then refreshes the playback controls. On
 * disconnect it clears those fields and detaches the adapter.
 */
package com.mivorio.dev86290.app271088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast5491 podcast;

    CacheServiceConnection(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is cast to AudioBinder, so a service that returns any other binder type fails
        // here with a ClassCastException.
        this.podcast.audioCache = (AudioCacheService) ((AudioBinder) iBinder).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCache.switchCacheFile("Podcast5491_cache.dat");
        this.podcast.currentShuffleMode();
        // The audio service is marked active only when it exists, a playlist is loaded and that
        // playlist contains the service's playlist; if any of these is null the active state is
        // left unchanged.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.contains(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.setActive(true);
        }
        // The adapter can be null before the list is set up; in that case only the podcast fields
        // change.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setStatusSource(this.podcast.audioCache);
        }
        this.podcast.refreshPlaybackControls();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.audioCache = null;
        this.podcast.currentShuffleMode();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setStatusSource(null);
        }
    }
}
