/*
 * Holds one PlayerWrapper; PlayerWrapper.getControls creates it and caches it.
 */
package com.mivorio.dev86290.app271088;

public final class PlayerHandle {
    final PlayerWrapper player;

    public PlayerHandle(PlayerWrapper player) {
        this.player = player;
    }
}
