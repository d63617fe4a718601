/*
 * Steps of a load, expand and save cycle, each with cancelled and error outcomes, plus FRESH,
 * STALE, NOT_FOUND and UNKNOWN.
 */
package com.mivorio.dev86290.app271088;

public enum LoadState {
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN;
}
