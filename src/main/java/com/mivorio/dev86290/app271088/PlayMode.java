/*
 * A two-value choice between streaming and downloading before playback.
 */
package com.mivorio.dev86290.app271088;

/**
 * How the episode screen plays a podcast that is not cached: stream it, or download it first.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
