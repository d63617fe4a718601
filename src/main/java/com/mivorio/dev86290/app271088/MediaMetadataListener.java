/*
 * A callback interface through which a finished metadata read delivers its one result.
 */
package com.mivorio.dev86290.app271088;

/**
 * Called on completion with the extracted metadata. It is not called after the task is cancelled.
 */
public interface MediaMetadataListener {
    void onMetadataReady(MediaMetadata metadata);
}
