package com.mivorio.dev86290.app271088;

/**
 * Indicates a direction for a scroll action.
 */
public enum ScrollDirection {
    /**
     * NONE stands for no scroll direction.
     */
    NONE,
    DOWN,
    UP
}
