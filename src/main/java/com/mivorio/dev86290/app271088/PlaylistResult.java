package com.mivorio.dev86290.app271088;

import java.util.List;

/**
 * Result of parsing a playlist source: the parsed items and the playlist's info.
 */
public final class PlaylistResult {
    /**
     * Fields are public and mutable, so any holder of the result can change them.
     */
    public PlaylistInfo info;
    public List items;
    public boolean success;
}
