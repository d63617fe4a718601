/*
 * Wraps the service it is built with, so a client bound in the same process can call that service
 * directly through getService.
 */
package com.mivorio.dev86290.app271088;

import android.app.Service;
import android.os.Binder;

/**
 * Returned by onBind of AudioService and AudioCacheService; getService hands back the service it
 * was built with.
 */
public final class AudioBinder extends Binder {
    private final Service service;

    public AudioBinder(Service service) {
        this.service = service;
    }

    public final Service getService() {
        return service;
    }
}
