/*
 * MANUAL is the only constant, so any TriggerMode value is either MANUAL or null.
 */
package com.mivorio.dev86290.app271088;

/**
 * How playback of a playlist is started; MANUAL waits for the user.
 */
public enum TriggerMode {
    MANUAL
}
