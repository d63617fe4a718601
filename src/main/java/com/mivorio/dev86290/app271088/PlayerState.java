/*
 * Lifecycle states that PlayerWrapper tracks for its MediaPlayer, starting at IDLE.
 */
package com.mivorio.dev86290.app271088;

public enum PlayerState {
    IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED, RELEASED
}
