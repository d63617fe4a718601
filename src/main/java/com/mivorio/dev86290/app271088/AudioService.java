/*
 * Plays one Playlist through a single PlayerWrapper. A track goes from startTrack to a posted
 * StartServiceTask, then performStart, then startStream, and finally onPrepared. A live stream
 * first makes a StreamInfoTask lookup, and its title is then read over and over by
 * StreamMetadataTask. Every change passes through setState, which copies the state into the
 * playlist and broadcasts it, so screens only learn about playback through broadcasts. All delayed
 * work runs on one main-looper handler, and cancelTasks clears it together with the running
 * lookups on each new track, stop or error. The cache service is bound in onCreate, so cached
 * files can be preferred over URLs.
 */
package com.mivorio.dev86290.app271088;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a Playlist with one PlayerWrapper: an episode from its cached file when it
 * is downloaded, else streamed from its URL. A live stream is first looked up on its Shoutcast
 * server, and its ICY title is read again while it plays. Handles the audio.action intents and
 * broadcasts state, position, track, now-playing text and errors to the screens.
 */
public final class AudioService extends Service implements AudioFocusListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String ACTION_START = "com.mivorio.dev86290.app271088.audio.action.START";
    static final String ACTION_PLAY = "com.mivorio.dev86290.app271088.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev86290.app271088.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev86290.app271088.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.mivorio.dev86290.app271088.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.mivorio.dev86290.app271088.audio.action.NEXT";
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app271088.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app271088.extra.PLAYER_TYPE";
    static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app271088.extra.SEEK_TO";
    static final String EXTRA_STATE = "com.mivorio.dev86290.app271088.extra.STATE";
    static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app271088.extra.CURRENT_ITEM";
    static final String EXTRA_FILE = "com.mivorio.dev86290.app271088.extra.FILE";
    static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app271088.extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app271088.extra.ERROR_MESSAGE";
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev86290.app271088.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev86290.app271088.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev86290.app271088.broadcast.TRACK_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app271088.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev86290.app271088.broadcast.ERROR";

    // Live streams: delay before the stream's metadata is read once its server answered
    static final long METADATA_DELAY_CONNECTED = 100;
    static final long METADATA_DELAY_DISCONNECTED = 1000;
    // Delay before the ICY title is read again after a good read, and after a failed one
    static final long RESOLVED_DELAY_CONNECTED = 15000;
    static final long RESOLVED_DELAY_DISCONNECTED = 30000;
    static final long RETRY_DELAY_CONNECTED = 5000;
    static final long RETRY_DELAY_DISCONNECTED = 15000;
    /**
     * finishStreamMetadata reports an error once streamRetryCount reaches 3 with a network, or 1
     * without, and the player never started.
     */
    static final int MAX_RETRIES_CONNECTED = 3;
    static final int MAX_RETRIES_DISCONNECTED = 1;
    // Longest scan of a stream's response for its icy-metaint header
    private static final long METADATA_MAX_GAP = 10000;
    /**
     * Volume for both channels while focus is lost but ducking is allowed; full volume is 1.0.
     */
    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Only setState should change this, so the playlist copy and the STATE_CHANGED broadcast stay
     * in step.
     */
    PlaybackState state = PlaybackState.Stopped;
    PlayerWrapper playbackController;
    Handler handler;
    /**
     * A second StartServiceTask instance; both are dropped by cancelTasks, because it removes
     * every posted callback.
     */
    Runnable retryTask;
    AudioItem currentItem;
    /**
     * Both fields are set to the playlist item in startTrack; playTrack compares against
     * originalSource to choose between resuming and restarting.
     */
    AudioItem originalSource;
    boolean streamRetried;
    /**
     * Both are reset for each new track in startTrack.
     */
    int streamRetryCount;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * Holds the result of bindService, so prepare binds only once and onDestroy unbinds only a
     * successful bind.
     */
    private boolean cacheServiceBinding;
    private AudioServiceCacheConnection cacheConnection;
    private AudioFocusHelper audioFocusHelper;
    /**
     * Starts without focus, so configAndStartPlayer keeps the player paused until
     * tryToGetAudioFocus succeeds.
     */
    private AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    private Runnable startTask;
    private Playlist playlist;
    /**
     * -1 until the first startTrack.
     */
    private int trackIndex = -1;
    /**
     * A seek asked for before the player is prepared; onPrepared applies it only when it is above
     * 0, so -1 and 0 both start from the beginning.
     */
    private int pendingSeek;
    /**
     * Taken from each bind and start intent, and left unchanged when the extra is missing; it is
     * echoed in every state broadcast.
     */
    private int playerType;
    /**
     * When false, a prepared track stops in Paused instead of playing.
     */
    private boolean autoPlay = true;
    private boolean active;
    /**
     * What the player was last given, a cached path or a URL; onPlayerError picks its error path
     * by its scheme.
     */
    private String sourcePath = "";
    /**
     * Changes are broadcast only when the text differs; an empty text shows the no_track string.
     */
    private String nowPlayingText = "";
    private StreamInfoTask streamLookup;
    private StreamMetadataTask metadataTask;
    /**
     * All three are cancelled and cleared by cancelTasks.
     */
    private MetadataTask itemMetadataTask;

    // Broadcasts the position once a second while playing
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            broadcastPosition(getPosition());
            // Reposts itself; pause, completion and errors stop it with removeCallbacks, and
            // cancelTasks stops it too.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The main looper runs every posted task, so they all run on the same thread as the
        // service callbacks.
        handler = new Handler(Looper.getMainLooper());
        startTask = new StartServiceTask(this);
        retryTask = new StartServiceTask(this);
        playbackController = new PlayerWrapper();
        // The wrapper passes prepared, completion and error events back to this service.
        playbackController.preparedListener = this;
        playbackController.completionListener = this;
        playbackController.errorListener = this;
        audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        cacheConnection = new AudioServiceCacheConnection(this);
        // Binds the cache service as soon as the service exists.
        prepare();
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps any posted task or lookup from touching the player after it is
        // released.
        cancelTasks();
        giveUpAudioFocus();
        playbackController.release();
        // Unbinds only when bindService had succeeded.
        if (cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBinding = false;
        }
        cacheServiceBound = false;
        cacheService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind may change the player type; a bind without the extra keeps the current one.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new AudioBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action does nothing, but the command is still answered.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (ACTION_PLAY.equals(action)) {
                // No current track (-1) plays the first, as play() does.
                playTrack(Math.max(0, intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1)),
                        intent.getIntExtra(EXTRA_SEEK_TO, -1));
            } else if (ACTION_PAUSE.equals(action)) {
                pausePlayback();
            } else if (ACTION_STOP.equals(action)) {
                stopPlayback();
            } else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
                // The index from skipPrevious goes straight to startTrack, which ignores any index
                // the playlist lacks.
                startTrack(playlist.skipPrevious(), 0);
            } else if (ACTION_NEXT.equals(action) && playlist != null) {
                // A manual skip; AUTOMATIC is used only when a track completes.
                startTrack(playlist.advance(AdvanceMode.MANUAL), 0);
            }
        }
        // Not sticky: after the process is killed the system does not restart the service without
        // a new command.
        return START_NOT_STICKY;
    }

    /*
        Commands
     */

    /**
     * Binds the cache service when it is not bound, so cached files can be played.
     */
    public final void prepare() {
        if (!cacheServiceBinding) {
            // The binding result is kept in cacheServiceBinding, so later calls bind again only
            // after a failed bind.
            cacheServiceBinding = bindService(new Intent(AudioCacheService.INTENT_ACTION_START, null, this, AudioCacheService.class),
                    cacheConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void load(Playlist playlist) {
        // Only stores the playlist; nothing plays until play or ACTION_PLAY.
        setPlaylist(playlist);
    }

    /**
     * Plays the playlist's current track, or its first.
     */
    public final void play() {
        if (playlist != null) {
            playTrack(Math.max(0, playlist.getCurrentIndex()), -1);
        }
    }

    /**
     * A seekPos of -1 keeps the position. The track that is already current is resumed when paused
     * rather than started again.
     */
    private void playTrack(int index, int seekPos) {
        if (playlist == null || !playlist.hasIndex(index)) {
            return;
        }
        // Resumes rather than restarts only when the same index still holds the same url and the
        // track is not Stopped. Example: a new playlist with a different item at index 2 restarts
        // even if 2 is current.
        if (index == trackIndex && AudioItem.isSame(playlist.getItem(index), originalSource)
                && state != PlaybackState.Stopped) {
            if (seekPos >= 0) {
                // While Preparing this only stores the seek for onPrepared.
                seekTo(seekPos);
            }
            // A Playing or Preparing track is left as it is, apart from the seek.
            if (state == PlaybackState.Paused) {
                resumePlayback();
            }
        } else {
            startTrack(index, seekPos);
        }
    }

    private void startTrack(int index, int seekPos) {
        if (playlist == null || !playlist.hasIndex(index)) {
            return;
        }
        // Clears lookups, title reads and posted tasks of the old track, so none of them acts on
        // the new one.
        cancelTasks();
        playbackController.reset();
        playlist.setCurrentIndex(index);
        trackIndex = index;
        originalSource = playlist.getItem(index);
        currentItem = originalSource;
        streamRetried = false;
        streamRetryCount = 0;
        // -1 from play() keeps the start at 0, because onPrepared seeks only for values above 0.
        pendingSeek = seekPos;
        active = true;
        // The title becomes the now-playing text before the player is prepared.
        updateItemInfo(createItemInfo());
        Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
        intent.putExtra(EXTRA_TRACK_INDEX, index);
        broadcast(intent);
        // Preparing must be set before the post: performStart and startStream do nothing in any
        // other state, so a stop in between cancels the start.
        setState(PlaybackState.Preparing);
        handler.post(startTask);
    }

    /**
     * Posted by StartServiceTask: a live stream is looked up on its server first (StreamResolveCallback),
     * anything else starts at once.
     */
    void performStart() {
        // A stop or error since the post leaves the state other than Preparing and ends the start
        // here.
        if (state != PlaybackState.Preparing || currentItem == null) {
            return;
        }
        if (currentItem.getStreamInfo().isLive()) {
            streamLookup = new StreamInfoTask(new StreamResolveCallback(this));
            streamLookup.execute(currentItem.getUrl());
        } else {
            startStream();
        }
    }

    /**
     * Sets the player to the current track and prepares it; onPrepared starts it.
     */
    void startStream() {
        if (state != PlaybackState.Preparing || currentItem == null) {
            return;
        }
        // Worked out again at each start, so a file cached since the last try is used.
        sourcePath = getSourcePath();
        try {
            // The player is reset so the data source is set on a fresh player, even after an
            // earlier failed try.
            playbackController.reset();
            playbackController.setDataSource(sourcePath);
            playbackController.prepareAsync();
        } catch (IOException e) {
            // Failures from setting the source or preparing take the same path as player errors,
            // so a network source gets a server check.
            onPlayerError();
            return;
        } catch (RuntimeException e) {
            onPlayerError();
            return;
        }
        if (currentItem.getStreamInfo().isLive() && metadataTask == null) {
            // For a live stream with no title reader running yet, starts reading the ICY title,
            // keyed by the track title.
            releaseTrack(currentItem.getTitle());
        }
    }

    /**
     * The cached file of a downloaded track, else its URL.
     */
    private String getSourcePath() {
        String url = currentItem.getUrl();
        if (cacheService != null && cacheService.isCached(url)) {
            String path = cacheService.getCachedFilePath(url);
            // The cached path is used only when the store marks the URL cached, gives a non-empty
            // path and the file exists. A file deleted from storage falls back to the URL.
            if (path != null && path.length() > 0 && new File(path).exists()) {
                return path;
            }
        }
        return url;
    }

    private void resumePlayback() {
        // Focus is asked for before the player starts, because configAndStartPlayer leaves it
        // paused without focus.
        tryToGetAudioFocus();
        setState(PlaybackState.Playing);
        configAndStartPlayer();
        // Removing before posting keeps a single position loop even when resume is called twice.
        handler.removeCallbacks(positionTask);
        handler.post(positionTask);
    }

    /**
     * Without focus the player waits paused, still in the Playing state, until focus comes back;
     * with a focus that may duck it plays quietly.
     */
    private void configAndStartPlayer() {
        if (audioFocus == AudioFocusState.NoFocusNoDuck) {
            if (playbackController.isPlaying()) {
                playbackController.pause();
            }
            return;
        }
        // A duck-allowed loss plays at 0.1 on both channels; full focus restores 1.0.
        float volume = audioFocus == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
        playbackController.setVolume(volume, volume);
        if (!playbackController.isPlaying()) {
            playbackController.start();
        }
    }

    private void pausePlayback() {
        // Only a Playing track pauses; Preparing, Paused and Stopped are left alone.
        if (state == PlaybackState.Playing) {
            handler.removeCallbacks(positionTask);
            if (playbackController.isPlaying()) {
                playbackController.pause();
            }
            setState(PlaybackState.Paused);
            // Screens get the exact position the track paused at.
            broadcastPosition(getPosition());
        }
    }

    private void stopPlayback() {
        // Resets the player before giving up focus; the position broadcast that follows comes from
        // the reset player.
        reset();
        giveUpAudioFocus();
        broadcastPosition(getPosition());
    }

    /**
     * Stops the player without giving up focus; the position goes back to 0.
     */
    public final void reset() {
        cancelTasks();
        playbackController.reset();
        pendingSeek = 0;
        setState(PlaybackState.Stopped);
    }

    public final void seekTo(int position) {
        // Seeks at once when the player is prepared, is deferred while Preparing, and is dropped
        // in any other state.
        if (isPrepared()) {
            playbackController.seekTo(position);
            broadcastPosition(position);
        } else if (state == PlaybackState.Preparing) {
            pendingSeek = position;
        }
    }

    private void cancelTasks() {
        // The null token removes every posted runnable: positionTask, the start and retry tasks
        // and any SetTrackTask or ReleaseTrackTask.
        handler.removeCallbacksAndMessages(null);
        if (streamLookup != null) {
            streamLookup.cancel(true);
            streamLookup = null;
        }
        if (metadataTask != null) {
            // The listener is cleared before the cancel, so this task no longer reports to its
            // callback.
            metadataTask.clearListener();
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (itemMetadataTask != null) {
            itemMetadataTask.cancel(true);
            itemMetadataTask = null;
        }
    }

    /*
        Player events
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Example: a seek of 30000 asked during preparation is applied here; the -1 from play() is
        // skipped.
        if (pendingSeek > 0) {
            playbackController.seekTo(pendingSeek);
        }
        pendingSeek = 0;
        // With autoPlay on, the track goes through resumePlayback, so focus, volume and the
        // position loop are set up as for a resume.
        if (autoPlay) {
            resumePlayback();
        } else {
            setState(PlaybackState.Paused);
        }
    }

    /**
     * Moves on as the playlist's repeat and shuffle modes say, or stops after the last track.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(positionTask);
        int next = playlist != null ? playlist.advance(AdvanceMode.AUTOMATIC) : -1;
        // -1 means the playlist has no next track for its repeat and shuffle modes.
        if (next == -1) {
            stopPlayback();
        } else {
            startTrack(next, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onPlayerError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * A stream's server is asked whether it is online (StreamErrorCallback); a file fails at once.
     */
    private void onPlayerError() {
        handler.removeCallbacks(positionTask);
        // Lower case so that "HTTP:" or "Rtsp:" are matched too.
        String source = sourcePath.toLowerCase();
        if (source.startsWith("http:") || source.startsWith("https:") || source.startsWith("rtsp:")) {
            streamLookup = new StreamInfoTask(new StreamErrorCallback(this));
            streamLookup.execute(sourcePath);
        } else {
            reportError(getString(R.string.error_accessing_audio_file));
        }
    }

    void reportError(String message) {
        // Cancels tasks, resets the player, gives up focus and sets Stopped before broadcasting,
        // so the error is the last thing screens receive.
        cancelTasks();
        playbackController.reset();
        giveUpAudioFocus();
        setState(PlaybackState.Stopped);
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        broadcast(intent);
    }

    /**
     * StreamErrorCallback has posted retryTask: the track waits in Preparing for it.
     */
    void markStreamRetried() {
        streamRetried = true;
        // Broadcasting Preparing again keeps screens waiting rather than showing the error.
        setState(PlaybackState.Preparing);
    }

    /*
        Live stream lookups
     */
    void finishStreamLookup() {
        streamLookup = null;
    }

    void setTrackDelayed(String title, long delay) {
        handler.postDelayed(new SetTrackTask(this, title), delay);
    }

    /**
     * Reads the stream's metadata (MetadataCallback then starts it), while the same track still
     * waits to start.
     */
    void setTrack(String title) {
        // The title check makes a SetTrackTask posted for an earlier track do nothing once the
        // track has changed.
        if (state == PlaybackState.Preparing && currentItem != null && currentItem.getTitle().equals(title)) {
            itemMetadataTask = new MetadataTask(new MetadataCallback(this));
            itemMetadataTask.execute(currentItem.getUrl());
        }
    }

    void releaseTrackDelayed(String title, long delay) {
        handler.postDelayed(new ReleaseTrackTask(this, title), delay);
    }

    /**
     * Reads the ICY title of the current live stream (StreamRetryCallback), while the track named
     * by title or URL is still current.
     */
    void releaseTrack(String key) {
        // Reads titles only for a live, non-stopped track whose title or original URI matches the
        // key, so a delayed read for an old track is dropped.
        if (currentItem == null || state == PlaybackState.Stopped || !currentItem.getStreamInfo().isLive()
                || !(key.equals(currentItem.getTitle()) || key.equals(originalSource.getUri()))) {
            return;
        }
        // Only one title reader runs at a time; the old one is detached and cancelled first.
        if (metadataTask != null) {
            metadataTask.clearListener();
            metadataTask.cancel(true);
        }
        metadataTask = new StreamMetadataTask(new StreamRetryCallback(this), METADATA_MAX_GAP);
        metadataTask.execute(currentItem.getUrl());
    }

    /**
     * A title was read: the stream starts now if it has not started yet.
     */
    void continueStream() {
        // Starts only while the player is still idle, so a title read never restarts a stream that
        // is already preparing or playing.
        if (state == PlaybackState.Preparing && playbackController.state == PlayerState.IDLE) {
            startStream();
        }
    }

    /**
     * After each title read: a stream that plays may be retried once again when it fails.
     */
    void updateStreamState() {
        if (state == PlaybackState.Playing) {
            // Clearing the flag while Playing lets a later failure be retried again.
            streamRetried = false;
        }
    }

    /**
     * When the last retry failed and the stream never started, the error is reported.
     */
    void finishStreamMetadata() {
        metadataTask = null;
        // Example: with a network, the third failed retry of a stream that never started reports
        // the error; without one, the first does.
        int maxRetries = NetworkUtil.isNetworkAvailable(this) ? MAX_RETRIES_CONNECTED : MAX_RETRIES_DISCONNECTED;
        if (streamRetryCount >= maxRetries && state == PlaybackState.Preparing && playbackController.state == PlayerState.IDLE) {
            reportError(getString(R.string.error_accessing_audio_file));
        }
    }

    /*
        Item info and broadcasts
     */
    String createItemInfo() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    void updateItemInfo(String text) {
        // Repeating the same text sends nothing.
        if (!text.equals(nowPlayingText)) {
            nowPlayingText = text;
            broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
        }
    }

    void notifyItemChanged() {
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        // The state travels as its name, so receivers rebuild it with valueOf.
        intent.putExtra(EXTRA_STATE, state.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        // getCurrentItem never returns null, so the extra is always an item.
        intent.putExtra(EXTRA_CURRENT_ITEM, getCurrentItem());
        broadcast(intent);
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // Keeps the playlist's copy of the state the same as the service's.
            playlist.setState(newState);
        }
        notifyItemChanged();
    }

    private void broadcastPosition(int position) {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        // An empty file name when no track has started yet.
        intent.putExtra(EXTRA_FILE, originalSource != null ? originalSource.getUrl() : "");
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /*
        Audio focus
     */
    private void tryToGetAudioFocus() {
        // Asks only when not already focused; a refused request leaves the state as it was.
        if (audioFocus != AudioFocusState.Focused && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocus = AudioFocusState.Focused;
        }
    }

    private void giveUpAudioFocus() {
        // Marks focus as lost only when abandoning succeeds.
        if (audioFocus == AudioFocusState.Focused && audioFocusHelper.abandonFocus()) {
            audioFocus = AudioFocusState.NoFocusNoDuck;
        }
    }

    @Override
    public void onFocusGained() {
        audioFocus = AudioFocusState.Focused;
        // Focus coming back restarts only a track that is meant to be Playing; a paused track
        // stays paused.
        if (state == PlaybackState.Playing) {
            configAndStartPlayer();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        // Applying the loss at once pauses the player or lowers it to the duck volume.
        audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (state == PlaybackState.Playing) {
            configAndStartPlayer();
        }
    }

    /*
        Queries and settings
     */
    public final Playlist getPlaylist() {
        return playlist;
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Sends the state again, so a screen that just bound shows it.
     */
    public final void refresh() {
        notifyItemChanged();
    }

    public final void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public final void setShuffleMode(ShuffleMode mode) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
        }
    }

    public final ShuffleMode getShuffleMode() {
        // SEQUENTIAL until a playlist is loaded.
        return playlist != null ? playlist.getShuffleMode() : getDefaultShuffleMode();
    }

    public final ShuffleMode getDefaultShuffleMode() {
        return ShuffleMode.SEQUENTIAL;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final PlaybackState getState() {
        return state;
    }

    /**
     * The state's ordinal: 2 while playing.
     */
    public final int getStatus() {
        // Depends on the declaration order of PlaybackState; reordering it changes the numbers
        // callers see.
        return state.ordinal();
    }

    public final boolean isPlaying() {
        return playbackController.isPlaying();
    }

    public final boolean isPreparing() {
        return state == PlaybackState.Preparing;
    }

    public final boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public final boolean isPrepared() {
        // Prepared means the wrapper allows seeking in its current state.
        return playbackController.isActionAllowed(PlayerAction.SEEK_TO);
    }

    public final boolean isStreaming() {
        return playbackController.isRemoteSource();
    }

    public final boolean isPlayingLocalFile() {
        return playbackController.isActive() && !playbackController.isRemoteSource();
    }

    public final int getPosition() {
        // 0 while the player is not prepared, for example while Preparing or after a reset.
        return isPrepared() ? playbackController.getCurrentPosition() : 0;
    }

    public final int getDuration() {
        return playbackController.getDuration();
    }

    /**
     * Never null: the empty item when no track is current.
     */
    public final AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public final String getCurrentKey() {
        return originalSource != null ? originalSource.getKey() : "";
    }

    public final int getTrackIndex() {
        return trackIndex;
    }

    public final int getCurrentIndex() {
        return trackIndex;
    }

    public final int getCurrentEpisodeId() {
        return trackIndex;
    }

    public final String getTrackTitle() {
        // Falls back to the no_track string while no text has been set.
        return nowPlayingText.length() > 0 ? nowPlayingText : getString(R.string.no_track);
    }

    public final String getPlayAction() {
        return ACTION_PLAY;
    }

    public final String getPauseAction() {
        return ACTION_PAUSE;
    }

    public final String getStopAction() {
        return ACTION_STOP;
    }

    public final String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public final String getNextAction() {
        return ACTION_NEXT;
    }
}
