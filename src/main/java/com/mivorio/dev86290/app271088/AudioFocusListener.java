/*
 * Callbacks for gaining audio focus and for losing it, with a flag saying whether ducking is
 * allowed.
 */
package com.mivorio.dev86290.app271088;

public interface AudioFocusListener
{
    void onFocusGained();
    void onFocusLost(boolean canDuck);
}
