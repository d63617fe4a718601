/*
 * Maps each MediaPlayer call to the set of PlayerState values in which it may be made. A caller
 * can therefore check a call against the wrapper's current state before issuing it.
 */
package com.mivorio.dev86290.app271088;

import java.util.Arrays;
import java.util.EnumSet;

import static com.mivorio.dev86290.app271088.PlayerState.*;

/**
 * MediaPlayer calls with the states in which MediaPlayer accepts them. NONE is accepted in no
 * state and counts as unsupported.
 */
public enum PlayerAction {
    NONE(),
    SET_DATA_SOURCE(IDLE),
    PREPARE(INITIALIZED, STOPPED),
    START(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    PAUSE(STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    /**
     * RESET lists every state except RELEASED, so after release it is refused.
     */
    RESET(IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR),
    /**
     * RELEASE lists every PlayerState, RELEASED included, so it is allowed whatever the current
     * state.
     */
    RELEASE(PlayerState.values()),
    GET_DURATION(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    IS_PLAYING(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    SET_VOLUME(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    SET_LOOPING(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED);

    /**
     * Each constant gets its own EnumSet, filled once by the constructor. A constant declared with
     * no states keeps it empty.
     */
    private final EnumSet<PlayerState> allowedStates = EnumSet.noneOf(PlayerState.class);

    PlayerAction(PlayerState... states) {
        allowedStates.addAll(Arrays.asList(states));
    }

    public final boolean isSupported() {
        return !allowedStates.isEmpty();
    }

    public final boolean isAllowedIn(PlayerState state) {
        // For example, SET_DATA_SOURCE lists only IDLE, so isAllowedIn(PREPARED) returns false for
        // it.
        return allowedStates.contains(state);
    }
}
