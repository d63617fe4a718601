/*
 * Episode cache and playback states, each carrying a fixed display label; NONE and READY show an
 * empty label.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;

/**
 * State of a cached episode, as stored in AudioCacheMap and shown in the list and episode
 * screens. Each state has the label that the screens show for it.
 */
public enum CacheState {
    NONE(""),
    READY(""),
    QUEUED("Queued"),
    DOWNLOADING("Downloading"),
    DOWNLOADED("Downloaded"),
    CANCELLED("Cancelled"),
    ERROR("Error"),
    PLAYING("Playing"),
    STREAMING("Streaming"),
    PAUSED("Paused"),
    STOPPED("Stopped");

    private final String label;

    CacheState(String label) {
        this.label = label;
    }

    /**
     * The context is not used, so the label is the same fixed English text in every locale.
     */
    public String getLabel(Context context) {
        return label;
    }
}
