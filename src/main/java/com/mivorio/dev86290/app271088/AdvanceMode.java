/*
 * Passed to Playlist.advance: the next action sends MANUAL, a finished track sends AUTOMATIC.
 */
package com.mivorio.dev86290.app271088;

/**
 * Why a playlist moves on: the user skipped (MANUAL) or a track ended (AUTOMATIC). Only an
 * automatic advance repeats a track.
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
