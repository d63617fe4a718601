/*
 * Handle to background work that can be disposed and asked whether it was.
 */
package com.mivorio.dev86290.app271088;

public interface AsyncTaskHandle {
    void dispose();

    boolean isDisposed();
}
