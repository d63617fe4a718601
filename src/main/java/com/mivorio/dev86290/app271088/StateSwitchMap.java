/*
 * Lookup tables from LoadState and RepeatMode ordinals to small case numbers for switch
 * statements; constants not listed map to 0. Each write is wrapped in a NoSuchFieldError catch, so
 * a missing enum constant leaves its slot at 0 instead of failing class initialization.
 */
package com.mivorio.dev86290.app271088;

final class StateSwitchMap {
    /**
     * Sized from values().length so each ordinal has a slot; for example, ERROR_LOADING maps to 2
     * and FRESH maps to 0.
     */
    static final int[] LOAD_STATE_CASES = new int[LoadState.values().length];
    static final int[] REPEAT_MODE_CASES;

    static {
        try {
            LOAD_STATE_CASES[LoadState.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            LOAD_STATE_CASES[LoadState.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            LOAD_STATE_CASES[LoadState.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        REPEAT_MODE_CASES = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
