package com.mivorio.dev86290.app271088;

/**
 * Maps enum ordinals to switch case numbers; constants not listed keep 0.
 */
final class StateSwitchMap {
    static final int[] $SwitchMap$com$mivorio$dev86290$app271088$LoadState = new int[LoadState.values().length];
    static final int[] $SwitchMap$com$mivorio$dev86290$app271088$RepeatMode;

    static {
        // NoSuchFieldError is swallowed, so a constant missing at runtime just leaves its slot at
        // 0.
        try {
            $SwitchMap$com$mivorio$dev86290$app271088$LoadState[LoadState.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app271088$LoadState[LoadState.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app271088$LoadState[LoadState.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        $SwitchMap$com$mivorio$dev86290$app271088$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev86290$app271088$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app271088$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e5) {
        }
        try {
            $SwitchMap$com$mivorio$dev86290$app271088$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e6) {
        }
    }
}
