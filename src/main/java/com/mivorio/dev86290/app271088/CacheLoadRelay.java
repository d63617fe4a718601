/*
 * Passes cache state changes from a loader on to its AudioCacheService. Each change is broadcast
 * first, then handed to the service's listener if one is set.
 */
package com.mivorio.dev86290.app271088;

final class CacheLoadRelay implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;


    CacheLoadRelay(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }


    @Override
    public final void onStateChanged(String key, CacheState state) {
        // Broadcast a change in state
        receiver.service.broadcastStatusChange(key, state);

        if (receiver.service.listener != null) {
            receiver.service.listener.onStateChanged(key, state);
        }
    }
}
