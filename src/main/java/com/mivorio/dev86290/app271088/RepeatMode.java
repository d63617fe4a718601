/*
 * Read from playlists; the playlist manager receiver sets it to OFF whenever a new playlist
 * arrives.
 */
package com.mivorio.dev86290.app271088;

/**
 * What happens at the end of a track: stop after the last (OFF), play the same track again
 * (ONE_TRACK) or go round the playlist (ALL_TRACKS).
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
