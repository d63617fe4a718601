package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver replies for the save in flight and ignores the rest. Saved, cancelled
 * and error replies all reset the saving state and start any pending load, so a failed save still
 * switches files.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastSaved(filename);
                service.saving = false;
                // savingFileName is cleared before the pending load, so a later saveCache of the
                // same name is not skipped.
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }

            }
        } else if ("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }

    }

}
