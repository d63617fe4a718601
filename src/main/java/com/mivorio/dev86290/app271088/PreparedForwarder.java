/*
 * Prepared listener on the wrapped MediaPlayer that sets the owner to PREPARED before passing the
 * event to the owner's preparedListener, if one is set.
 */
package com.mivorio.dev86290.app271088;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final PlayerWrapper owner;

    PreparedForwarder(PlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        owner.setState(PlayerState.PREPARED);

        if (owner.preparedListener != null) {
            owner.preparedListener.onPrepared(mp);
        }
    }
}
