package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors FileDownloader replies into the cache and re-broadcasts them. Replies with a null or
 * empty URI, or a URI the cache does not contain, are dropped.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                final String toPath = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_TO_PATH);
                // Reaching DOWNLOADING is what lets cancelDownload act on this item.
                service.cache.putItem(fromUri, CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUri, toPath);
            }
        }
        // The actions differ, so at most one branch runs even though this is a separate if.
        if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                final String toPath = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_TO_PATH);
                // This is the same flag that deleteFile clears when the file is gone.
                service.cache.putBoolean(fromUri, true);
                service.cache.putItem(fromUri, CacheState.DOWNLOADED);
                boolean autoPlay = intent.getBooleanExtra(AudioCacheService.INTENT_EXTRA_AUTOPLAY, false);
                service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }
        } else if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                // Only the state changes here. No CANCELLED broadcast is sent from this branch.
                service.cache.putItem(fromUri, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
            if (fromUri != null && fromUri.length() > 0 && service.cache.contains(fromUri)) {
                service.cache.putItem(fromUri, CacheState.ERROR);
                final String errorMessage = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_ERROR_MESSAGE);
                // A non-empty message goes out with the error. Otherwise a plain error with an
                // empty file extra is sent.
                if (errorMessage != null && errorMessage.length() > 0) {
                    service.broadcastErrorMessage(fromUri, errorMessage);
                } else {
                    service.broadcastError();
                }
            }
        }
    }

}
