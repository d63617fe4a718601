/*
 * Wraps the system AudioManager to request and give up audio focus for the music stream. It turns
 * the system's focus-change codes into the simpler AudioFocusListener calls. requestFocus and
 * abandonFocus return true only when the system answers AUDIOFOCUS_REQUEST_GRANTED. Later changes
 * arrive through onAudioFocusChange, because this object passes itself as the system's listener.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    /*
        Member Vars
     */
    AudioManager audioManager;
    AudioFocusListener listener;


    /*
        Constructor
     */
    public AudioFocusHelper(Context context, AudioFocusListener listener)
    {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }


    /*
        Public API
     */
    public final boolean abandonFocus()
    {
        // The system matches the listener object, so this must be called on the same instance that
        // requested focus.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }


    public final boolean requestFocus(int durationHint)
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                durationHint
        );
    }


    /*
        Event Handlers
     */
    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        if (null != listener) {
            // Transient loss that allows ducking maps to onFocusLost(true). Permanent loss and
            // plain transient loss both map to onFocusLost(false). Any other code is ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
            }
        }
    }
}
