/*
 * Runnable that calls releaseTrack on the stored AudioService with the stored URI, so the call can
 * be posted to run later.
 */
package com.mivorio.dev86290.app271088;

final class ReleaseTrackTask implements Runnable {
    final AudioService service;
    final String uri;


    ReleaseTrackTask(AudioService service, String uri) {
        this.service = service;
        this.uri = uri;
    }


    @Override
    public final void run() {
        service.releaseTrack(uri);
    }
}
