/*
 * Declares one no-argument refresh callback that returns nothing.
 */
package com.mivorio.dev86290.app271088;

public interface Refreshable {
    void refresh();
}
