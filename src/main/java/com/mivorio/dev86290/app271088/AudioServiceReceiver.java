/*
 * Applies playback broadcasts from the audio service to the episode screen it was built with. A
 * state change is applied only when it comes from player type 2 and the service is on the shown
 * track of the same current item; any other state puts the screen in its idle look. Position
 * updates move the seek bar and save the position in the cache under the file URL, where
 * setupSeekBar and updateProgress read it back later. Track changes switch the screen to the
 * service's track.
 */
package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen that every branch updates.
     */
    final Podcast5491_Episode episode;

    public AudioServiceReceiver(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app271088.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev86290.app271088.extra.CURRENT_ITEM");
            PlaybackState state = parseState(stateString);

            if (state != null) {
                // All five conditions must hold: player type 2, a playlist, an item in the
                // broadcast, the playlist's current index equal to the shown track, and that item
                // equal to the playlist's current item.
                if (playerType == 2 &&
                        episode.playlist != null &&
                        currentItem != null &&
                        episode.playlist.getCurrentIndex() == episode.trackIndex &&
                        currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                    episode.applyPlaybackState(state);
                    if (state == PlaybackState.Playing) {
                        episode.updateGotoItem();
                    }
                } else {
                    // A state about another track or player resets the seek bar to 0, shows the
                    // play button and stops the progress timer.
                    episode.resetProgress();
                    episode.setPlayButtons(false);
                    episode.stopProgressTimer();
                }
            }
        } else if ("com.mivorio.dev86290.app271088.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FILE");

            // isCurrentFile rejects a null or empty FILE extra.
            if (episode.isCurrentFile(file)) {
                int progress = intent.getIntExtra("com.mivorio.dev86290.app271088.extra.SEEK_POSITION", 0);

                // getSeekBar finds and caches the view, so the seekBar field is set when the check
                // passes.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(progress);
                    episode.setCurrentTime(Formats.formatDurationMillis(progress));
                }
                if (episode.audioCache != null) {
                    // The position is saved for the file even without a seek bar, e.g. 65000
                    // stored now is what setupSeekBar shows when the screen returns.
                    episode.audioCache.putInt(file, progress);
                }
            }
        } else if ("com.mivorio.dev86290.app271088.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // the now playing text is not shown on this screen
        } else if ("com.mivorio.dev86290.app271088.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing extra gives -1, which differs from any shown index and is passed to
            // showTrack; showTrack changes nothing when the playlist has no item there.
            int trackIndex = intent.getIntExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", -1);

            if (trackIndex != episode.trackIndex) {
                episode.showTrack(trackIndex);
            }
        } else if ("com.mivorio.dev86290.app271088.broadcast.ERROR".equals(action)) {
            // The error state is shown only while the audio service is bound.
            if (episode.audioService != null) {
                episode.setStatus(CacheState.ERROR);
            }
        }
    }

    /**
     * Returns null for a null or unknown name, so onReceive ignores that broadcast.
     */
    private static PlaybackState parseState(String stateString) {
        if (stateString == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(stateString);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
