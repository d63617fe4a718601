package com.mivorio.dev86290.app271088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, switches the cache service to this screen's cache file, shows the episode's status,
 * and restores its saved position unless the audio service is already on this episode.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Podcast5491_Episode episode;

    AudioCacheServiceConnection(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCache = (AudioCacheService) ((AudioBinder) service).getService();
        episode.audioCacheBound = true;
        if (episode.audioCache != null) {
            episode.audioCache.switchCacheFile("Podcast5491_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null) {
                    episode.updateStatus(item.getKey());
                    if (episode.audioService == null) {
                        episode.updateProgress(item.getKey());
                    } else {
                        Playlist servicePlaylist = episode.audioService.getPlaylist();
                        // The saved position is restored only when the service holds another
                        // playlist or another episode, so the one already playing keeps its own.
                        boolean alreadyOnThisEpisode = episode.playlist.isSamePlaylist(servicePlaylist) && episode.audioService.getCurrentEpisodeId() == episode.trackIndex;
                        if (!alreadyOnThisEpisode) {
                            episode.updateProgress(item.getKey());
                        }
                    }
                }
                // Controls are refreshed even when this episode is not in the playlist.
                episode.updateDownloadMenu();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        episode.audioCacheBound = false;
        episode.audioCache = null;
    }
}
