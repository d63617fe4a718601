package com.mivorio.dev86290.app271088;

/**
 * Sets the displayed cache state. Live playing or paused state from the audio service takes
 * priority over the state stored by the cache service.
 */
final class PlaybackStateUpdater implements Runnable {
    final Podcast5491_Episode.AudioCacheServiceReceiver receiver;

    PlaybackStateUpdater(Podcast5491_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setCacheState(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setCacheState(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.setCacheState(this.receiver.episode.audioCacheService.getItem(this.receiver.episode.getCacheKey()));
            }
        } else if (this.receiver.episode.audioCacheService != null) {
            this.receiver.episode.setCacheState(this.receiver.episode.audioCacheService.getItem(this.receiver.episode.getCacheKey()));
        }
        // Controls are refreshed even when neither service is bound.
        this.receiver.episode.updateControls();
    }
}
