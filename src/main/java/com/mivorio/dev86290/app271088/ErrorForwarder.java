/*
 * Error listener on the wrapped MediaPlayer that marks the owner as ERROR and lets the owner's
 * error listener decide the return value.
 */
package com.mivorio.dev86290.app271088;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final PlayerWrapper owner;

    ErrorForwarder(PlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        owner.setState(PlayerState.ERROR);
        // Returns false when no outside listener is set, and MediaPlayer then calls the completion
        // listener.
        return owner.errorListener != null ? owner.errorListener.onError(mp, what, extra) : false;
    }
}
