/*
 * Completion listener that is installed on the wrapped MediaPlayer and hands the event on to its
 * owning PlayerWrapper.
 */
package com.mivorio.dev86290.app271088;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final PlayerWrapper owner;

    CompletionForwarder(PlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // The state is updated first, so the outside listener already sees PLAYBACK_COMPLETED when
        // it runs.
        owner.setState(PlayerState.PLAYBACK_COMPLETED);

        if (owner.completionListener != null) {
            owner.completionListener.onCompletion(mp);
        }
    }
}
