/*
 * Keeps AudioService's view of AudioCacheService current. On connect it unwraps the service from
 * the AudioBinder and sets cacheServiceBound. When the connection is lost it clears both, so
 * readers of cacheService must test for null.
 */
package com.mivorio.dev86290.app271088;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceCacheConnection implements ServiceConnection {
    final AudioService service;


    AudioServiceCacheConnection(AudioService service) {
        this.service = service;
    }


    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Get a reference to the service
        service.cacheService = (AudioCacheService)((AudioBinder)binder).getService();
        // binder must be an AudioBinder wrapping an AudioCacheService, or the casts throw.
        service.cacheServiceBound = true;
    }


    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The platform calls this when the service's process is lost, not on unbind.
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
