/*
 * Work that can be cancelled, with an option to interrupt its thread.
 */
package com.mivorio.dev86290.app271088;

public interface Cancelable {
    boolean cancel(boolean useThreadInterrupt);
}
