/*
 * Sets the episode screen's status from the audio service. Playing takes priority over paused, and
 * otherwise the status comes from the cache entry for the current file. The download menu is
 * refreshed on every run.
 */
package com.mivorio.dev86290.app271088;

final class PlaybackStateUpdater implements Runnable {
    final AudioCacheServiceReceiver receiver;

    PlaybackStateUpdater(AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.setStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.setStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.setStatus(this.receiver.episode.audioCache.getItem(this.receiver.episode.getCurrentFile()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.setStatus(this.receiver.episode.audioCache.getItem(this.receiver.episode.getCurrentFile()));
        }
        this.receiver.episode.updateDownloadMenu();
    }
}
