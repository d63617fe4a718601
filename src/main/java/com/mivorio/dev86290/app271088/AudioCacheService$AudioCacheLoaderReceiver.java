package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader replies. Replies whose filename differs from the load in flight are
 * ignored, so a stale reply never replaces cache.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.loadedFileName = filename;
                // The loaded map replaces cache outright, and its listener becomes a
                // CacheLoadRelay in place of ServiceCacheListener.
                service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.INTENT_EXTRA_AUDIO_CACHE);
                if (filename.equals(service.pendingFileName)) {
                    service.pendingFileName = "";
                }
                service.cache.addListener(new CacheLoadRelay(this));
                service.broadcastLoaded(filename);
                // Loading state is cleared only after LOADED has been broadcast.
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }

    }

}
