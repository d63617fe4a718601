/*
 * Carried over from the current playlist when the playlist manager delivers a new one, unlike
 * repeat mode.
 */
package com.mivorio.dev86290.app271088;

/**
 * Order in which a playlist advances: in list order or in random order.
 */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
