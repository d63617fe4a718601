/*
 * Runnable that calls performStart on the stored AudioService when run.
 */
package com.mivorio.dev86290.app271088;

final class StartServiceTask implements Runnable {
    final AudioService service;


    StartServiceTask(AudioService service) {
        this.service = service;
    }


    @Override
    public final void run() {
        service.performStart();
    }
}
