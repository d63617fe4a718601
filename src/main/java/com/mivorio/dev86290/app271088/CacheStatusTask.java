/*
 * Background pass that brings each playlist item's cache entry in line with storage and playback
 * state. doInBackground reads podcast.playlist, audioCache and audioService on a worker thread,
 * writes corrected flags and states into the cache, and returns whether it wrote anything.
 * onPostExecute redraws the list only for a true result on a task that wasn't cancelled. With no
 * playlist or no cache nothing is written and the result is false.
 */
package com.mivorio.dev86290.app271088;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    final Podcast5491 podcast;

    public CacheStatusTask(Podcast5491 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // Set on every cache write, so the list is redrawn only after a real change.
        boolean changed = false;
        if (this.podcast.playlist != null && this.podcast.audioCache != null) {
            String externalStorageState = Environment.getExternalStorageState();
            // 1 when external storage can be read (mounted or mounted read-only); 0 means every
            // cached flag met in the loop gets cleared.
            int storageMounted = ("mounted".equals(externalStorageState) || "mounted_ro".equals(externalStorageState)) ? 1 : 0;
            // A separate storage check that only decides whether queued downloads may start.
            boolean isExternalStorageMounted = FileUtils.isExternalStorageMounted();
            if (this.podcast.audioService != null) {
                // True when the service is playing from this playlist; otherwise no item is
                // treated as the current one.
                boolean contains = this.podcast.playlist.contains(this.podcast.audioService.getPlaylist());
                // When the service plays some other playlist, items are compared against
                // AudioItem.empty() instead of the service's item.
                AudioItem currentItem = contains ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.podcast.playlist.size();
                // isCancelled is checked before each item, so a cancelled pass stops early and
                // keeps the writes it has already made.
                for (int index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = this.podcast.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUrl();
                        boolean isSameAs = item.isSameAs(currentItem);
                        if (this.podcast.audioCache.contains(url)) {
                            CacheItem cacheItem = this.podcast.audioCache.getCacheItem(url);
                            // The cached flag is cleared when storage is unreadable or the file
                            // for this URL is missing; for example, storageMounted 0 clears it on
                            // every cached item.
                            if (cacheItem.isCached() && (storageMounted == 0 || !this.podcast.isCachedFileAvailable(url))) {
                                this.podcast.audioCache.putBoolean(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only when external storage is
                            // mounted, the item needs a download and its download policy allows
                            // it.
                            if (isExternalStorageMounted && state == CacheState.QUEUED) {
                                if (item.requiresDownload() && item.getDownloadPolicy().isAllowed()) {
                                    this.podcast.audioCache.download(item.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!contains || !isSameAs)) {
                                this.podcast.audioCache.putItem(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item gets STREAMING, PLAYING or PAUSED from the live
                        // service, even if the cache had no entry for it; a stopped service writes
                        // nothing here.
                        if (contains && isSameAs) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCache.putItem(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.podcast.audioCache.putItem(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCache.putItem(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only stale cached flags are cleared; playback states stay
                // as they are.
                int size = this.podcast.playlist.size();
                for (int index = 0; index < size && !isCancelled(); index++) {
                    AudioItem item = this.podcast.playlist.getItem(index);
                    if (item != null) {
                        String url = item.getUrl();
                        if (this.podcast.audioCache.contains(url) && this.podcast.audioCache.getCacheItem(url).isCached() && (storageMounted == 0 || !this.podcast.isCachedFileAvailable(url))) {
                            this.podcast.audioCache.putBoolean(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // A cancelled task or a false result leaves the list untouched.
        if (!isCancelled() && bool.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
