/*
 * Wraps one MediaPlayer and mirrors its lifecycle in the state field. Each wrapped call except
 * recreate records itself through setLastAction and, apart from reset and release, checks the
 * state first: setDataSource needs IDLE, the others ask PlayerAction, and a refused call throws
 * IllegalStateException or, for queries, returns false or 0. Three forwarders installed as the
 * player's prepared, completion and error listeners advance the state from MediaPlayer callbacks
 * and then call the listener fields held here. For http, https and rtsp sources, a wall-clock
 * timer kept by start, pause, seekTo and reset backs getCurrentPosition while the player reports
 * zero.
 */
package com.mivorio.dev86290.app271088;

import android.media.MediaPlayer;

import java.io.IOException;

public final class PlayerWrapper {
    private PlayerCallback playerCallback;
    private PlayerStateCallback stateCallback;
    /**
     * Outside listener that CompletionForwarder calls after setting PLAYBACK_COMPLETED.
     */
    MediaPlayer.OnCompletionListener completionListener;
    /**
     * recreate attaches it to each new player when it is set; the constructor does not install it.
     */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Outside listener whose return value ErrorForwarder passes back to the player.
     */
    MediaPlayer.OnErrorListener errorListener;
    /**
     * Outside listener that PreparedForwarder calls after setting PREPARED.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    /**
     * The three forwarders are created once and reattached by recreate, so every player this
     * wrapper builds reports to the same objects.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener;
    private MediaPlayer.OnCompletionListener internalCompletionListener;
    private MediaPlayer.OnErrorListener internalErrorListener;
    /**
     * setDataSource sets this to PATH_OR_URL along with dataSourcePath, and recreate sets it back
     * to NONE with an empty path.
     */
    DataSourceType sourceType;
    String dataSourcePath;
    MediaPlayer player;
    /**
     * Kept by the wrapper itself, updated by its own calls and by the forwarders, and never read
     * back from the player.
     */
    PlayerState state;
    /**
     * Last supported action attempted, recorded even when the call is then refused.
     */
    PlayerAction lastAction;
    /**
     * Decided by isRemoteSource in setDataSource; getCurrentPosition clears it at the first
     * non-zero position from the player.
     */
    boolean streaming;
    /**
     * Wall-clock milliseconds of the last start while streaming; 0 means the timer is stopped.
     */
    long playStartMillis;
    /**
     * Play time in milliseconds, banked by pause and seekTo.
     */
    private long accumulatedPositionMillis;
    private PlayerHandle controls;

    PlayerWrapper() {
        sourceType = DataSourceType.NONE;
        dataSourcePath = "";
        internalPreparedListener = new PreparedForwarder(this);
        internalCompletionListener = new CompletionForwarder(this);
        internalErrorListener = new ErrorForwarder(this);
        player = new MediaPlayer();
        state = PlayerState.IDLE;
        lastAction = PlayerAction.NONE;
        // Only the three forwarders are installed here; the other listener fields start out null.
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }

    public final void recreate() {
        player.release();
        player = new MediaPlayer();
        setState(PlayerState.IDLE);
        lastAction = PlayerAction.NONE;
        sourceType = DataSourceType.NONE;
        dataSourcePath = "";
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        // The listener fields keep their values across recreate, so the optional listeners that
        // are set get reattached to the new player.
        if (bufferingListener != null) {
            player.setOnBufferingUpdateListener(bufferingListener);
        }
        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }
        if (seekCompleteListener != null) {
            player.setOnSeekCompleteListener(seekCompleteListener);
        }
        if (videoSizeListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        setLastAction(PlayerAction.SET_VOLUME);
        if (isActionAllowed(PlayerAction.SET_VOLUME)) {
            player.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void seekTo(int location) {
        setLastAction(PlayerAction.SEEK_TO);
        if (isActionAllowed(PlayerAction.SEEK_TO)) {
            player.seekTo(location);
        } else {
            throw new IllegalStateException();
        }
        // For streams, the seek target becomes the banked position and the timer restarts only
        // while STARTED; for example, after a seek to 30000 while STARTED, a read 2000 ms later
        // estimates 32000 if the player still reports 0.
        if (streaming) {
            accumulatedPositionMillis = location;
            playStartMillis = 0L;
            if (state == PlayerState.STARTED) {
                playStartMillis = System.currentTimeMillis();
            }
        }
    }

    /**
     * Only actions whose isSupported is true overwrite lastAction. Callers record the action
     * before their state check, so a refused call still becomes the last action.
     */
    final void setLastAction(PlayerAction action) {
        if (action.isSupported()) {
            lastAction = action;
        }
    }

    /**
     * A plain assignment; no callback is told about the change.
     */
    final void setState(PlayerState newState) {
        if (newState != state) {
            state = newState;
        }
    }

    public final void setDataSource(String path) throws IOException {
        setLastAction(PlayerAction.SET_DATA_SOURCE);
        // Only IDLE accepts a source, and reset or recreate return the wrapper to IDLE.
        if (state != PlayerState.IDLE) {
            throw new IllegalStateException();
        } else {
            try {
                player.setDataSource(path);
                sourceType = DataSourceType.PATH_OR_URL;
                dataSourcePath = path;
                setState(PlayerState.INITIALIZED);
                // INITIALIZED and the stored path must be set first, because isRemoteSource
                // returns false unless isActive holds and the type is PATH_OR_URL.
                streaming = isRemoteSource();
            } catch (IllegalArgumentException e) {
                // Each failure leaves the wrapper in ERROR and rethrows the same exception.
                setState(PlayerState.ERROR);
                throw e;
            } catch (IllegalStateException e) {
                setState(PlayerState.ERROR);
                throw e;
            } catch (IOException e) {
                setState(PlayerState.ERROR);
                throw e;
            }
        }
    }

    public final void setLooping(boolean looping) {
        setLastAction(PlayerAction.SET_LOOPING);
        if (isActionAllowed(PlayerAction.SET_LOOPING)) {
            player.setLooping(looping);
        } else {
            throw new IllegalStateException();
        }
    }

    public final boolean isActive() {
        // True for INITIALIZED, PREPARING, PREPARED, PAUSED and PLAYBACK_COMPLETED, and otherwise
        // only when isPlaying reports the player playing; calling it also records IS_PLAYING as
        // the last action.
        return isPlaying() || isPaused() || state == PlayerState.INITIALIZED || state == PlayerState.PREPARING
                || state == PlayerState.PREPARED || state == PlayerState.PLAYBACK_COMPLETED;
    }

    public final boolean isActionAllowed(PlayerAction action) {
        return action.isAllowedIn(state);
    }

    public final boolean isRemoteSource() {
        String dataSource;
        String rtspPrefix = "rtsp:";
        String httpsPrefix = "https:";
        String httpPrefix = "http:";
        boolean remote = true;
        if (!(isActive() && sourceType == DataSourceType.PATH_OR_URL)) {
            return false;
        }
        dataSource = dataSourcePath;
        if (!(dataSource != null && ((dataSource.length() > 4 && httpPrefix.equalsIgnoreCase(dataSource.substring(0, 5))) || ((dataSource.length() > 5 && httpsPrefix.equalsIgnoreCase(dataSource.substring(0, 6))) || (dataSource.length() > 4 && rtspPrefix.equalsIgnoreCase(dataSource.substring(0, 5))))))) {
            remote = false;
        }
        return remote;
    }

    public final boolean isLocalFile() {
        boolean localFile = false;
        // Uses the same gating as isRemoteSource but accepts only a file: scheme, so a plain path
        // such as /music/a.mp3 gives false.
        if (isActive() && sourceType == DataSourceType.PATH_OR_URL && dataSourcePath != null && dataSourcePath.length() > 4 && "file:".equalsIgnoreCase(dataSourcePath.substring(0, 5))) {
            localFile = true;
        }
        return localFile;
    }

    public final boolean isPlaying() {
        setLastAction(PlayerAction.IS_PLAYING);
        // Returns false instead of throwing when the query is not allowed in the current state.
        return isActionAllowed(PlayerAction.IS_PLAYING) ? player.isPlaying() : false;
    }

    public final boolean isPaused() {
        return state == PlayerState.PAUSED;
    }

    public final void pause() {
        setLastAction(PlayerAction.PAUSE);
        if (isActionAllowed(PlayerAction.PAUSE)) {
            player.pause();
        } else {
            throw new IllegalStateException();
        }
        // Banks the elapsed play time and stops the timer; for example, 5000 banked with a start
        // 3000 ms ago becomes 8000.
        if (streaming && playStartMillis > 0) {
            accumulatedPositionMillis += System.currentTimeMillis() - playStartMillis;
            playStartMillis = 0L;
        }
        setState(PlayerState.PAUSED);
    }

    public final void reset() {
        setLastAction(PlayerAction.RESET);
        // Runs without a state check and always ends in IDLE.
        player.reset();
        if (streaming) {
            playStartMillis = 0L;
            accumulatedPositionMillis = 0L;
        }
        setState(PlayerState.IDLE);
    }

    /**
     * Prepares in the background; the PreparedForwarder then sets PREPARED.
     */
    public final void prepareAsync() {
        setLastAction(PlayerAction.PREPARE);
        if (isActionAllowed(PlayerAction.PREPARE)) {
            // Set before the player call, so PreparedForwarder later replaces PREPARING with
            // PREPARED.
            setState(PlayerState.PREPARING);
            player.prepareAsync();
        } else {
            throw new IllegalStateException();
        }
    }

    public final void start() {
        setLastAction(PlayerAction.START);
        if (isActionAllowed(PlayerAction.START)) {
            player.start();
        } else {
            throw new IllegalStateException();
        }
        // For streams, the clock runs from here until the next pause or seek.
        if (streaming && playStartMillis == 0) {
            // Skipped while the timer already runs, so a repeated start does not lose elapsed
            // time.
            playStartMillis = System.currentTimeMillis();
        }
        // STARTED is set after the timer starts, so a later seekTo in this state restarts the
        // timer.
        setState(PlayerState.STARTED);
    }

    public final void release() {
        setLastAction(PlayerAction.RELEASE);
        // Runs without a state check; recreate is what supplies a new player after this.
        player.release();
        setState(PlayerState.RELEASED);
    }

    public final int getDuration() {
        setLastAction(PlayerAction.GET_DURATION);
        // Returns 0 instead of throwing when the query is not allowed.
        return isActionAllowed(PlayerAction.GET_DURATION) ? player.getDuration() : 0;
    }

    public final int getCurrentPosition() {
        int pos = 0;
        setLastAction(PlayerAction.GET_CURRENT_POSITION);
        if (!isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            return pos;
        }
        // The player is queried inside the condition, so pos already holds its value in both
        // streaming branches.
        if (streaming && (pos = player.getCurrentPosition()) == 0) {
            // Estimates only once the timer has run, otherwise pos stays 0; for example, 8000
            // banked with a start 1500 ms ago gives 9500.
            if (accumulatedPositionMillis > 0 || playStartMillis > 0) {
                pos = (int) (accumulatedPositionMillis);
                if (playStartMillis > 0) {
                    pos += System.currentTimeMillis() - playStartMillis;
                }
            }
        } else if (streaming) {
            // After the first non-zero position the timer is dropped, and later calls take the
            // player's value directly.
            accumulatedPositionMillis = 0L;
            playStartMillis = 0L;
            streaming = false;
        } else {
            pos = player.getCurrentPosition();
        }
        return pos;
    }

    public final PlayerHandle getControls() {
        // Created on first use and then reused, so every call returns the same handle.
        if (controls == null) {
            controls = new PlayerHandle(this);
        }
        return controls;
    }
}
