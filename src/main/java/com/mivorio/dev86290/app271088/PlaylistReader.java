/*
 * Holds the playlist MIME types for content-type checks in a fixed-size list, which Arrays.asList
 * makes reject add and remove.
 */
package com.mivorio.dev86290.app271088;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of playlists (M3U, PLS).
 */
final class PlaylistReader {
    static final List<String> supportedTypes = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/vnd.apple.mpegurl",
            "application/x-mpegurl", "audio/x-scpls", "application/pls+xml");
}
