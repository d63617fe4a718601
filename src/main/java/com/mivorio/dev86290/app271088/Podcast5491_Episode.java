/*
 * Activity showing one track of a playlist, which it gets as the PLAYLIST and TRACK_INDEX intent
 * extras. It offers play and pause buttons, a seek bar, a download status line, and options and
 * context menus. onStart binds AudioService and AudioCacheService and registers three broadcast
 * receivers; onStop saves the cache, unbinds and unregisters them, so the service references are
 * null outside that span and methods check them before use. showTrack fills the views from the
 * item and then mirrors the service's playback state; playTrack chooses between playing, streaming
 * and downloading. The receivers call back into package-visible methods such as setStatus,
 * updateDownloadMenu and applyPlaybackState, and view references are looked up lazily and some are
 * cleared in onStop.
 */
package com.mivorio.dev86290.app271088;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast5491_Episode extends SherlockActivity {
    /**
     * Created and registered in onStart only while null, and unregistered and nulled in onStop, so
     * at most one registration is live; the other two receivers follow the same cycle.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Found in onCreateOptionsMenu; null until the menu is first built, so updateGotoItem and
     * updateDownloadMenu skip it before then.
     */
    private MenuItem gotoTrackItem;
    /**
     * Found lazily by setDownloadProgress or hideDownloadProgress on first use.
     */
    ProgressBar downloadProgress;
    private MenuItem downloadItem;
    boolean showCurrentTimeNext;
    /**
     * Package-visible so the receivers and listeners move it directly; onStop clears it and
     * getSeekBar, resetProgress or setupSeekBar find it again.
     */
    SeekBar seekBar;

    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView statusView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * serviceBinding is set before bindService so onStart and startAudio do not bind a second time
     * while a connection is still pending. onStop unbinds and clears both flags, bound or pending.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Null until a connection delivers the service and again after onStop.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Bound and pending flags for AudioCacheService, cleared together with audioCache in onStop.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Bound cache: per-URL CacheState, saved seek positions and cached-file checks; null outside a
     * live binding.
     */
    AudioCacheService audioCache;

    /**
     * Position of this screen in the activity_classes array, found in onCreate; -1 when no entry
     * matches, and the title then falls back to app_name.
     */
    int activityIndex = -1;
    /**
     * Index of the shown track in playlist; -1 means none yet. showTrack sets it only when the
     * playlist has an item at that index.
     */
    int trackIndex = -1;
    /**
     * Bundle key under which onSaveInstanceState stores trackIndex.
     */
    private static final String STATE_TRACK_INDEX = "Track";
    /**
     * Passed to saveCache in onStop; AudioCacheServiceReceiver compares LOADED broadcasts against
     * this same name.
     */
    private static final String CACHE_FILENAME = "Podcast5491_cache.dat";

    // context menu item ids
    private static final int MENU_PODCAST_PLAY_AND_DOWNLOAD = 11;
    /**
     * onContextItemSelected switches on these ids, and addMenuItem uses them to skip items already
     * in the menu.
     */
    private static final int MENU_PODCAST_DOWNLOAD = 12;
    private static final int MENU_PODCAST_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PODCAST_STREAM = 14;
    private static final int MENU_PODCAST_PLAY = 15;
    private static final int MENU_PODCAST_PAUSE = 16;
    private static final int MENU_PODCAST_STOP = 17;
    private static final int MENU_PODCAST_REWIND = 18;
    private static final int MENU_PODCAST_DELETE = 19;

    /**
     * While false, onCreateOptionsMenu removes the share item instead of building its share
     * intent.
     */
    private boolean shareEnabled = false;

    Playlist playlist;
    /**
     * Replaced in onStart by the value from PodcastPreferences; the context menu's play item
     * passes it to playTrack.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Created while the activity is constructed, so it posts onto the main thread;
     * AudioCacheServiceReceiver uses it for its delayed update after a delete.
     */
    final Handler uiHandler = new Handler();

    private PlayClickListener playClickListener = new PlayClickListener(this);
    private PauseClickListener pauseClickListener = new PauseClickListener(this);
    private ServiceConnection serviceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

    /**
     * Drives ProgressTask; only startProgressTimer and stopProgressTimer change its running flag.
     */
    private PeriodicTask progressTimer = new PeriodicTask(new ProgressTask(this));

    /**
     * Posted on the seek bar by setupSeekBar one second after it finds the prepared track playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);

    /**
     * Looks the view up once and keeps it; returns null when the layout has none, so callers check
     * before using the seekBar field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Example: a URL the cache holds as DOWNLOADED gives DOWNLOADED; an unknown URL, or no bound
     * cache, with default PLAYING gives PLAYING.
     */
    final CacheState statusOf(String file, CacheState defaultIfNone) {
        CacheState result = (audioCache != null ? audioCache.getItem(file) : CacheState.NONE);
        return (result == CacheState.NONE ? defaultIfNone : result);
    }


    /**
     * Sets trackIndex, fills the title, position, date, description and artist views, restores
     * status and saved position from the cache, refreshes both menus and then mirrors the
     * service's state. Does nothing without a playlist or when it has no item at index.
     */
    void showTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;
                String title = item.getTitle();
                String description = item.getDescription();
                String date = "";
                // A date DateParser can read is shown relative to now at minute resolution; one it
                // cannot read is shown as given; a null or empty date hides the date view.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date pubDate = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (pubDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    }
                    else {
                        date = item.getDate();
                    }
                }
                String fileUrl = item.getUrl();
                String artist = item.getArtist();

                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(title);
                }

                TextView trackView = (TextView)findViewById(R.id.track_text);
                if (trackIndex != -1 && playlist != null) {
                    // The display is one-based: trackIndex 0 in a 12-item playlist fills x_of_y
                    // with 1 and 12.
                    String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (trackView != null) {
                        trackView.setText(trackText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (trackView != null) {
                        trackView.setVisibility(View.GONE);
                    }
                }

                TextView dateView = (TextView)findViewById(R.id.date_text);
                if (date.length() > 0) {
                    if (dateView != null) {
                        dateView.setText(date);
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }

                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                if (descriptionView != null) {
                    if (description != null && description.length() > 0) {
                        descriptionView.setText(description);
                    }
                    else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistView = (TextView)findViewById(R.id.artist_text);
                // The heading, divider line and artist text are shown or hidden together.
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistView != null) {
                        artistView.setText(artist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // Status and saved position come from the cache first; the service's state below
                // may overwrite them.
                updateStatus(fileUrl);
                updateProgress(fileUrl);

                // A duration of zero or less leaves total time and seek range unchanged. The max
                // is duration times 1000, so 90 gives 90000, the millisecond scale of the
                // positions shown through formatDurationMillis.
                if (item.getDuration() > 0) {
                    setTotalTime(Formats.formatDuration(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                updateGotoItem();
                updateDownloadMenu();

                // Applies the same state rules as applyPlaybackState to the service's current
                // state; the play buttons here follow isPlaying() without a track check.
                if (audioService != null) {
                    setPlayButtons(audioService.isPlaying());

                    PlaybackState state = audioService.getState();
                    if (state == PlaybackState.Playing) {
                        setupSeekBar();

                        stopProgressTimer();
                        // While playing, a cache state such as DOWNLOADED is shown in place of the
                        // plain PLAYING label.
                        setStatus(statusOf(getCurrentFile(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        // The progress timer runs only in the paused state; each other state stops
                        // it.
                        startProgressTimer();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();

                        stopProgressTimer();
                        setStatus(statusOf(getCurrentFile(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopProgressTimer();
                        // Buffering is shown for a podcast only when the cache does not report its
                        // URL as cached, or when no cache is bound.
                        if (playlist != null) {
                            AudioItem currentTrack = playlist.getItem(trackIndex);
                            if (currentTrack != null && currentTrack.isPodcast() && (audioCache == null || !audioCache.isCached(currentTrack.getUrl()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The analytics category carries the activity title found through activityIndex.
                Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * The intent is pointed at AudioService and started, so the service keeps running apart from
     * the binding. It binds only when not bound yet; when bound, it reuses the binding and
     * refreshes the seek bar at once.
     */
    void startAudio(Intent intent) {
        intent.setClass(this, AudioService.class);
        startService(intent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            setupSeekBar();
        }
    }

    /**
     * Adds the item only when the menu has no item with that id yet, so a branch that offers an
     * item twice adds it once.
     */
    private static void addMenuItem(ContextMenu menu, int menuID, int titleRes) {
        if (menu.findItem(menuID) == null) {
            menu.add(Menu.NONE, menuID, Menu.NONE, titleRes);
        }
    }

    /**
     * Shows the bar only while progress is below max: 300 of 1000 is visible, 1000 of 1000 hides
     * it.
     */
    void setDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called by AudioServiceReceiver for states about this track. Playing reloads the seek bar
     * from the service, Paused runs the progress timer, Stopped zeroes progress, and Preparing may
     * show the buffering text.
     */
    void applyPlaybackState(PlaybackState state) {
        setPlayButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            setupSeekBar();

            stopProgressTimer();
            setStatus(statusOf(getCurrentFile(), CacheState.PLAYING));
        } else if (state == PlaybackState.Paused) {
            startProgressTimer();
            setStatus(CacheState.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            // resetProgress sets the bar to 0 and the time text to "0:00"; the saved cache
            // position is left as it is.
            resetProgress();

            stopProgressTimer();
            setStatus(statusOf(getCurrentFile(), CacheState.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            stopProgressTimer();
            if (playlist != null) {
                AudioItem currentTrack = playlist.getItem(trackIndex);
                if (currentTrack != null && currentTrack.isPodcast() && (audioCache == null || !audioCache.isCached(currentTrack.getUrl()))) {
                    setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * The position is -1 without a bound service, and then the overload without a position is
     * used. Nothing is stored without file, cache or playlist.
     */
    void updateCacheStatus(String file, CacheState status) {
        if (file != null && audioCache != null && playlist != null) {
            int position = (audioService != null ? audioService.getPosition() : -1);
            if (position != -1) {
                audioCache.putItem(file, position, status);
            }
            else {
                audioCache.putItem(file, status);
            }
        }
    }

    /**
     * STOPPED and READY blank the status line; any other state shows its own label. The view
     * lookup is kept until onStop clears it.
     */
    void setStatus(CacheState status) {
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (status == CacheState.STOPPED || status == CacheState.READY) {
                statusView.setText("");
            }
            else {
                statusView.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Starts the shown track. Local and stream items play at once. Unrestricted podcasts play when
     * the cache reports the URL cached, stream in STREAM mode, and otherwise download when
     * canDownload allows. Restricted and other items do nothing. Each path stores the current seek
     * position under the item URL before starting, so playback can resume there.
     */
    void playTrack(PlayMode mode) {
        Intent intent;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            // The service takes this playlist and is reset and activated before any intent goes
            // out, so the PLAY intent's TRACK_INDEX refers to this playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                // Local files and streams skip all cache checks.
                if (item.isLocal() || item.isStream()) {
                    intent = new Intent("com.mivorio.dev86290.app271088.audio.action.PLAY");
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", trackIndex);
                    // PLAYER_TYPE 2 is the value AudioServiceReceiver requires before applying
                    // state broadcasts to this screen.
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);

                    // The seek bar's position, or 0 without one, becomes both the SEEK_TO extra
                    // and the saved position for the URL.
                    int seekPos = getSeekPosition();
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.SEEK_TO", seekPos);
                    if (audioCache != null) {
                        audioCache.putInt(item.getUrl(), seekPos);
                    }

                    setStatus(CacheState.PLAYING);
                    startAudio(intent);
                }
                else if (!item.isRestricted() && item.isPodcast()) {
                    if (audioCache != null) {
                        if (audioCache.isCached(item.getUrl())) {
                            intent = new Intent("com.mivorio.dev86290.app271088.audio.action.PLAY");
                            intent.putExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);

                            int seekPos = getSeekPosition();
                            intent.putExtra("com.mivorio.dev86290.app271088.extra.SEEK_TO", seekPos);
                            audioCache.putInt(item.getUrl(), seekPos);

                            // The label is STREAMING when the service already streams this same
                            // file; otherwise it is PLAYING.
                            if (audioService != null &&
                                    isCurrentFile(audioService.getCurrentItem().getUrl()) &&
                                    audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            }
                            else {
                                setStatus(CacheState.PLAYING);
                            }
                            startAudio(intent);
                        }
                        else if (mode == PlayMode.STREAM){
                            intent = new Intent("com.mivorio.dev86290.app271088.audio.action.PLAY");
                            intent.putExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", trackIndex);
                            intent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);

                            int seekPos = getSeekPosition();
                            intent.putExtra("com.mivorio.dev86290.app271088.extra.SEEK_TO", seekPos);
                            audioCache.putInt(item.getUrl(), seekPos);

                            if (audioService != null &&
                                    isCurrentFile(audioService.getCurrentItem().getUrl()) &&
                                    audioService.isPlayingLocalFile()) {
                                setStatus(CacheState.PLAYING);
                            }
                            else {
                                setStatus(CacheState.STREAMING);
                            }
                            startAudio(intent);
                        }
                        else if (canDownload(item.getUrl())) {
                            String url = item.getUrl();

                            if (url != null && url.length() > 0) {
                                if (FileUtils.isExternalStorageMounted()) {
                                    audioCache.putInt(item.getUrl(), getSeekPosition());
                                    // onContextItemSelected pairs a true third argument with the
                                    // AUTOPLAY extra set to true in its service-intent form.
                                    boolean result = audioCache.download(url, false, true);

                                    // A failed start only shows a toast; the status line stays
                                    // unchanged.
                                    if (!result) {
                                        Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    else {
                        Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * playing true means audio is playing: only the pause button is visible and a tap on the
     * buttons container pauses. false shows play, and a tap starts playback.
     */
    void setPlayButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            // The container's listener follows the visible button, so a tap anywhere on it does
            // what that button does.
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any other state, such as NONE, CANCELLED or ERROR, allows a new download; without a bound
     * cache the result is false.
     */
    private boolean canDownload(String fileUrl) {
        boolean result = false;
        if (audioCache != null) {
            CacheState status = audioCache.getItem(fileUrl);

            if (status != CacheState.QUEUED &&
                status != CacheState.DOWNLOADING &&
                status != CacheState.DOWNLOADED &&
                status != CacheState.PLAYING) {
                result = true;
            }
        }

        return result;
    }

    /**
     * True when the bound service uses a playlist matching this one, whatever track it is on.
     */
    private boolean isServiceOnPlaylist() {
        return (audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist()));
    }

    /**
     * False without a bound cache.
     */
    private boolean isQueuedOrDownloading(String fileUrl) {
        boolean result = false;
        if (audioCache != null) {
            CacheState status = audioCache.getItem(fileUrl);
            if (status == CacheState.QUEUED ||
                status == CacheState.DOWNLOADING) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Only hides the bar; its range and progress stay for the next setDownloadProgress.
     */
    void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Stricter than isServiceOnPlaylist: the service must also be on the track shown here.
     */
    private boolean isCurrentTrack() {
        return (audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == trackIndex);
    }

    /**
     * A null or empty URL never counts as the current file.
     */
    final boolean isCurrentFile(String url) {
        return (url != null && url.length() > 0 && url.equals(getCurrentFile()));
    }

    /**
     * Marks the file PAUSED in the cache before sending the PAUSE action, and does nothing unless
     * the service is on the shown track.
     */
    final void pausePlayback() {
        if (audioService != null &&
                playlist != null &&
                isCurrentTrack()) {
            if (audioCache != null) {
                audioCache.putItem(getCurrentFile(), CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev86290.app271088.audio.action.PAUSE", null, this, AudioService.class));
        }
    }

    /**
     * Free text for the status line, used for buffering, download progress and error messages in
     * place of a CacheState label.
     */
    final void setStatusText(String status) {
        if (statusView == null) {
            statusView = (TextView)findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(status);
        }
    }

    /**
     * Falls back to 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        return (getSeekBar() != null ? seekBar.getProgress() : 0);
    }

    /**
     * Without a bound cache the status line keeps its current text.
     */
    final void updateStatus(String fileUrl) {
        if (audioCache != null) {
            setStatus(audioCache.getItem(fileUrl));
        }
    }

    /**
     * Returns an empty string with no playlist or no track shown. The receivers reject empty URLs,
     * so this never matches a broadcast.
     */
    final String getCurrentFile() {
        return (playlist != null ? playlist.getFileName(trackIndex) : "");
    }

    /**
     * A saved value of 0 or less leaves the bar and the time text unchanged.
     */
    final void updateProgress(String fileUrl) {
        if (audioCache != null) {
            int pos = audioCache.getInt(fileUrl);
            if (pos > 0 && getSeekBar() != null) {
                seekBar.setProgress(pos);
                setCurrentTime(Formats.formatDurationMillis(pos));
            }
        }
    }

    /**
     * The go-to item shows when the service is on this playlist and the playlist's current index
     * names another track. The menu is invalidated only when visibility flips, not on every call.
     */
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean wasVisible = gotoTrackItem.isVisible();
            boolean isVisible = (audioService != null && trackIndex != -1 &&
                    isServiceOnPlaylist() &&
                    (playlist != null && playlist.getCurrentIndex() != trackIndex));

            if (wasVisible != isVisible) {
                gotoTrackItem.setVisible(isVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Aligns the download, cancel and delete items with the cache's state for the shown track and
     * invalidates the menu once if any changed; without cache or playlist all three are hidden.
     * The receivers call it after each relevant broadcast.
     */
    final void updateDownloadMenu() {
        boolean anyChanged = false;
        if (audioCache != null && playlist != null) {
            String url = getCurrentFile();
            AudioItem currentTrack = playlist.getItem(trackIndex);
            // Download and cancel need a podcast whose URL is not cached yet; delete needs a
            // cached podcast.
            boolean uncachedPodcast = (currentTrack != null && currentTrack.isPodcast() && !audioCache.isCached(url));
            boolean wasVisible;
            boolean shouldShow;

            if (downloadItem != null) {
                wasVisible = downloadItem.isVisible();
                shouldShow = (uncachedPodcast && canDownload(url));

                if (wasVisible != shouldShow) {
                    downloadItem.setVisible(shouldShow);
                    anyChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                wasVisible = cancelDownloadItem.isVisible();
                // Here cancel shows only for DOWNLOADING, while onPrepareOptionsMenu also shows it
                // for QUEUED.
                shouldShow = (uncachedPodcast && audioCache != null && audioCache.getItem(url) == CacheState.DOWNLOADING);
                if (wasVisible != shouldShow) {
                    cancelDownloadItem.setVisible(shouldShow);
                    anyChanged = true;
                }
            }

            if (deleteItem != null) {
                wasVisible = deleteItem.isVisible();
                shouldShow = (currentTrack != null && currentTrack.isPodcast() && audioCache.isCached(getCurrentFile()));
                if (wasVisible != shouldShow) {
                    deleteItem.setVisible(shouldShow);
                    anyChanged = true;
                }
            }
        }
        else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                anyChanged = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                anyChanged = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                anyChanged = true;
            }
        }

        if (anyChanged) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * The total time text is left as it is.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Looks the seek bar up again on each call, since onStop clears the field. Without a bound
     * service nothing changes.
     */
    final void setupSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            int duration;
            int currentPos;
            // The same test as isCurrentTrack, computed once for both uses below.
            boolean isCurrentTrack = (playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
            // With the service prepared on this track, the range, position and total time come
            // from the service; a position of 0 shows "0:00".
            if (audioService.isPrepared() && isCurrentTrack) {
                duration = audioService.getDuration();
                seekBar.setMax(duration);
                currentPos = audioService.getPosition();
                if (currentPos > 0) {
                    seekBar.setProgress(currentPos);
                    setCurrentTime(Formats.formatDurationMillis(currentPos));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(Formats.formatDurationMillis(duration));
                }
                else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // progressRunnable first runs one second later, and only while the service is
                    // playing.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            }
            else {
                // Otherwise the position saved in the cache for the item URL is shown; with no
                // cache or item the bar is zeroed but the time text kept.
                AudioItem item = (playlist != null ? playlist.getItem(trackIndex) : null);

                if (audioCache != null && item != null) {
                    currentPos = audioCache.getInt(item.getUrl());
                    if (currentPos > 0) {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(Formats.formatDurationMillis(currentPos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
            }
            // A new SeekListener replaces the previous one on each call.
            seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            // The pause button shows only when the service plays this track; playing another track
            // shows play.
            setPlayButtons(audioService.isPlaying() && isCurrentTrack);
        }
    }

    /**
     * The running flag keeps repeatTask from being queued twice; its first run comes after
     * intervalMs.
     */
    final void startProgressTimer() {
        if (progressTimer != null) {
            if (!progressTimer.running) {
                progressTimer.handler.postDelayed(progressTimer.repeatTask, progressTimer.intervalMs);
                progressTimer.running = true;
            }
        }
    }

    /**
     * Until setCurrentTime has found currentTimeView, this does nothing and the running flag stays
     * set. Otherwise it also sets the time view back to VISIBLE.
     */
    final void stopProgressTimer() {
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.handler.removeCallbacks(progressTimer.repeatTask);
            progressTimer.running = false;
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // SessionTracker is told first; finish then ends the activity.
        SessionTracker.onBackPressed(this);
        finish();
    }

    /**
     * When the cache is not bound, download and delete go to AudioCacheService as started-service
     * intents carrying the URL in FROM_URI.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent intent;
        boolean result = true;

        switch (item.getItemId()) {
            case MENU_PODCAST_PLAY_AND_DOWNLOAD:
                if (audioCache != null) {
                    // A true third argument pairs with AUTOPLAY true in the intent below;
                    // MENU_PODCAST_DOWNLOAD passes false in both forms.
                    audioCache.download(getCurrentFile(), false, true);
                }
                else {
                    intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.AUTOPLAY", true);
                    startService(intent);
                }

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast5491");
                break;

            case MENU_PODCAST_DOWNLOAD:
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                }
                else {
                    intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.AUTOPLAY", false);
                    startService(intent);
                }

                break;

            // Cancel has no intent form, so without a bound cache nothing happens.
            case MENU_PODCAST_CANCEL_DOWNLOAD:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }

                break;

            case MENU_PODCAST_STREAM:
                playTrack(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast5491");
                break;

            case MENU_PODCAST_PLAY:
                playTrack(playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast5491");
                break;

            case MENU_PODCAST_PAUSE:
                if (isCurrentTrack()) {
                    // pausePlayback repeats the isCurrentTrack check.
                    pausePlayback();
                }
                break;

            case MENU_PODCAST_STOP:
                // Stop goes to the service whenever it is on this playlist, even on another of its
                // tracks.
                if (isServiceOnPlaylist()) {
                    startService(new Intent("com.mivorio.dev86290.app271088.audio.action.STOP", null, this, AudioService.class));
                }
                break;

            case MENU_PODCAST_REWIND:
                // Zeroes the saved position of the playlist's current item, which can differ from
                // the shown track; the seek bar resets only when the service is on the shown
                // track.
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null) {
                            audioCache.putInt(currentTrack.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case MENU_PODCAST_DELETE:
                if (audioCache != null) {
                    audioCache.deleteFile(getCurrentFile());
                }
                else {
                    intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only layout, listeners and title are set here; the playlist is loaded and the services
        // are bound in onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast5491);
        Analytics.initTracking(this);

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // A long press on play, pause or their container opens the menu that
            // onCreateContextMenu builds.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (activityIndex == -1) {
            String[] activities = getResources().getStringArray(R.array.activity_classes);
            String packagePrefix = this.getPackageName() + ".";
            for (int i = 0, length = activities.length; i < length; ++i) {
                // Each activity_classes entry is joined to the package name and a dot; with
                // package com.mivorio.dev86290.app271088 the entry Podcast5491 matches.
                if ("com.mivorio.dev86290.app271088.Podcast5491".equals(packagePrefix + activities[i])) {
                    activityIndex = i;
                    break;
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setDisplayHomeUp(actionBar, true);
            if (activityIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
            }
            else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // getInt gives 0 when the key is missing. onStart shows the restored index once it has
            // loaded the playlist.
            trackIndex = savedInstanceState.getInt(STATE_TRACK_INDEX);
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }


        if (playlist != null && trackIndex == -1) {
            Intent startIntent = getIntent();

            if (startIntent != null) {
                int index = startIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = startIntent.getParcelableExtra("PLAYLIST");
                showTrack(index);
            }
        }

        SessionTracker.onCreate(this);
        // The volume keys then control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // With no bound cache or no playlist, only the header is set. Rewind needs progress above
        // 0 and delete a cached file.
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCache != null && playlist != null) {
                AudioItem currentTrack = playlist.getItem(trackIndex);
                // True for items that are not podcasts, and for podcasts already cached; the else
                // branch handles uncached podcasts.
                if (!(currentTrack != null && currentTrack.isPodcast() && !audioCache.isCached(getCurrentFile()))) {
                    if (audioService != null) {
                        // Play is offered unless this track is playing; pause only while it plays;
                        // stop while it plays or is paused.
                        if (!isCurrentTrack() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PODCAST_PLAY, R.string.podcast_context_menu_play);
                        }

                        if (isCurrentTrack() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PODCAST_PAUSE, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_PODCAST_STOP, R.string.podcast_context_menu_stop);
                        }
                    } else if (!isCurrentTrack() || !audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PODCAST_PLAY, R.string.podcast_context_menu_play);
                    }
                } else {
                    // Download items follow canDownload, and cancel shows for a queued or running
                    // download.
                    if (canDownload(getCurrentFile())) {
                        addMenuItem(menu, MENU_PODCAST_PLAY_AND_DOWNLOAD, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, MENU_PODCAST_DOWNLOAD, R.string.podcast_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFile())) {
                        addMenuItem(menu, MENU_PODCAST_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                    }

                    String url = getCurrentFile();
                    CacheState status;
                    boolean canStream;

                    if (audioCache != null) {
                        status = audioCache.getItem(url);
                        // Streaming is offered unless the URL is already streaming, downloading,
                        // downloaded, playing or paused; QUEUED still allows it.
                        canStream = (status != CacheState.STREAMING &&
                                status != CacheState.DOWNLOADING &&
                                status != CacheState.DOWNLOADED &&
                                status != CacheState.PLAYING &&
                                status != CacheState.PAUSED);
                    } else {
                        canStream = false;
                    }

                    if (canStream) {
                        addMenuItem(menu, MENU_PODCAST_STREAM, R.string.podcast_context_menu_stream);
                    }

                    if (isCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PODCAST_PAUSE, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_PODCAST_STOP, R.string.podcast_context_menu_stop);
                    }
                }
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_PODCAST_REWIND, R.string.podcast_context_menu_rewind);
                }
                if (audioCache.isCached(getCurrentFile())) {
                    addMenuItem(menu, MENU_PODCAST_DELETE, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch(id) {
            // Id 0 is the about dialog; onPrepareDialog refreshes its analytics notice before each
            // showing.
            case 0:
                result = AboutDialogHelper.createAboutDialog(this);
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These items are kept for updateGotoItem, updateDownloadMenu and onPrepareOptionsMenu to
        // change their visibility.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                String shareText = "";
                String listeningTo = getString(R.string.listening_to);
                String appText = getTitle().toString();

                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        // The text is listening_to, the title, then the artist, album and
                        // formatted date present, in parentheses and comma separated, then the
                        // URL; artist A and album B without a date gives "... Title (A, B) url".
                        shareText = listeningTo + " " + item.getTitle();

                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String releaseDate = item.getDate();

                        boolean hasArtist = (artist != null && artist.length() > 0);
                        boolean hasAlbum = (album != null && album.length() > 0);
                        boolean hasDate = (releaseDate != null && releaseDate.length() > 0);

                        if (hasArtist || hasAlbum || hasDate) {
                            shareText += " (";

                            if (hasArtist) {
                                shareText += artist;

                                if (hasAlbum) {
                                    shareText += ", " + album;
                                }
                                if (hasDate) {
                                    Date date = DateParser.parse(releaseDate);
                                    if (date != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                shareText += album;
                                if (hasDate) {
                                    Date date = DateParser.parse(releaseDate);
                                    if (date != null) {
                                        shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date date = DateParser.parse(releaseDate);
                                if (date != null) {
                                    shareText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }

                            shareText += ")";
                        }
                        shareText += " " + item.getUrl();

                    }
                } else {
                    // Without a playlist the text names the activity title.
                    shareText = listeningTo + " " + appText;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateMenuExtras(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        SessionTracker.onDestroy(this);
		super.onDestroy();

		// Clears the album art drawables and the view reference once super.onDestroy has run.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A playlist is replaced only when the new intent carries one, and a missing or -1 index
		// keeps the shown track.
		if (intent != null) {
			setIntent(intent);
			
	        Playlist list = intent.getParcelableExtra("PLAYLIST");
	        if (list != null) {
	            playlist = list;
	        }

			int index = intent.getIntExtra("TRACK_INDEX", -1);

            if (index != -1) {
				showTrack(index);
			}
		}
	}

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        Intent intent;
        boolean result = true;

        // Download, delete, rewind and stop behave as their context menu versions.
        switch (item.getItemId()) {

            case R.id.stop:
                if (isServiceOnPlaylist()) {
                    startService(new Intent("com.mivorio.dev86290.app271088.audio.action.STOP", null, this, AudioService.class));
                }
                break;

            case R.id.preferences:
                intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;

            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentFile(), false, false);
                }
                else {
                    intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", getCurrentFile());
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFile());
                }
                break;

            // Jumps to the track the playlist marks current; -1 means none and shows an error
            // toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();

                    if (currentIndex != -1) {
                        showTrack(currentIndex);
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.rewind:
                if (isServiceOnPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null) {
                            audioCache.putInt(currentTrack.getUrl(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteFile(getCurrentFile());
                }
                else {
                    intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev86290.app271088.extra.FROM_URI", getCurrentFile());
                    startService(intent);
                }
                break;

            default:
                // Other items go to ActionBarHelper first and then to the superclass; the result
                // is false only when neither handles them.
                if (!ActionBarHelper.handleMenuItem(this, item) &&
                        !super.onOptionsItemSelected(item)) {
                    result = false;
                }
                break;
        }

        return result;
    }

	@Override
	protected void onPause() {
        SessionTracker.onPause();
        SessionTracker.onPause(this);
        super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        switch(id) {
            case 0:
                AboutDialogHelper.refreshAnalyticsNotice(dialog);
                break;

            default:
                break;
        }
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to item shows when the playlists match and the current index is set and differs
        // from the shown track.
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                int currentIndex = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(isCurrentPlaylist && currentIndex != -1 && currentIndex != trackIndex);
            }
            else {
                gotoTrackItem.setVisible(false);
            }
        }

        // The same cache rules as updateDownloadMenu, except that cancel also shows for QUEUED.
        if (audioCache != null && playlist != null) {
            String url = getCurrentFile();
            AudioItem currentTrack = playlist.getItem(trackIndex);
            boolean uncachedPodcast = (currentTrack != null && currentTrack.isPodcast() && !audioCache.isCached(url));
            if (downloadItem != null) {
                downloadItem.setVisible(uncachedPodcast && canDownload(url));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(uncachedPodcast && isQueuedOrDownloading(url));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(currentTrack != null && currentTrack.isPodcast() && audioCache.isCached(getCurrentFile()));
            }
        }
        else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

	@Override
	protected void onResume() {
		super.onResume();
        SessionTracker.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only trackIndex is saved; onStart reads the playlist from the intent again.
        outState.putInt(STATE_TRACK_INDEX, trackIndex);
    }

	@Override
	protected void onStart() {
		// Each binding and receiver is guarded by its flags or a null check, so another onStart
		// without an onStop adds no second binding or registration.
		super.onStart();
        SessionTracker.onStart();

        if (playlist == null) {
            Intent startIntent = getIntent();
            playlist = startIntent.getParcelableExtra("PLAYLIST");
        }

        if (playlist != null) {
            // A trackIndex already set, restored or shown before, wins over the intent's
            // TRACK_INDEX.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
            else {
                Intent startIntent = getIntent();

                if (startIntent != null) {
                    int index = startIntent.getIntExtra("TRACK_INDEX", -1);

                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        {
            playMode = PodcastPreferences.getPlayMode(this);

            if (!serviceBound && !serviceBinding) {
                // The flag is set before bindService, so a later onStart skips binding and onStop
                // unbinds the pending connection.
                serviceBinding = true;
                Intent bindIntent = new Intent("com.mivorio.dev86290.app271088.audio.action.START", null, this, AudioService.class);
                bindIntent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);
                bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }

            if (!audioCacheBound && !audioCacheBinding) {
                audioCacheBinding = true;
                Intent bindIntent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.START", null, this, AudioCacheService.class);
                bindService(bindIntent, cacheConnection, Context.BIND_AUTO_CREATE);
            }

            // The filter lists the same five actions that AudioServiceReceiver checks.
            if (audioServiceReceiver == null) {
                IntentFilter stateFilter = new IntentFilter("com.mivorio.dev86290.app271088.broadcast.STATE_CHANGED");
                stateFilter.addAction("com.mivorio.dev86290.app271088.broadcast.NOW_PLAYING_TEXT_CHANGED");
                stateFilter.addAction("com.mivorio.dev86290.app271088.broadcast.POSITION_CHANGED");
                stateFilter.addAction("com.mivorio.dev86290.app271088.broadcast.TRACK_CHANGED");
                stateFilter.addAction("com.mivorio.dev86290.app271088.broadcast.ERROR");
                stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
                audioServiceReceiver = new AudioServiceReceiver(this);
                if (audioServiceReceiver != null) {
                    registerReceiver(audioServiceReceiver, stateFilter);
                }
            }

            if (fileDownloaderReceiver == null) {
                IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADED");
                downloadFilter.addAction("com.mivorio.dev86290.app271088.FileDownloader.broadcast.PROGRESS");
                downloadFilter.addAction("com.mivorio.dev86290.app271088.FileDownloader.broadcast.CANCELLED");
                downloadFilter.addAction("com.mivorio.dev86290.app271088.FileDownloader.broadcast.ERROR");
                downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
                fileDownloaderReceiver = new FileDownloaderReceiver(this);
                if (fileDownloaderReceiver != null) {
                    registerReceiver(fileDownloaderReceiver, downloadFilter);
                }
            }

            if (audioCacheReceiver == null) {
                IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADED");
                cacheFilter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.STATUS_CHANGE");
                cacheFilter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.LOADED");
                cacheFilter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADING");
                cacheFilter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.ALREADY_IN_CACHE");
                cacheFilter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.DELETED");
                cacheFilter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.CANCELLED");
                cacheFilter.addAction("com.mivorio.dev86290.app271088.AudioCache.broadcast.ERROR");
                cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
                audioCacheReceiver = new AudioCacheServiceReceiver(this);
                if (audioCacheReceiver != null) {
                    registerReceiver(audioCacheReceiver, cacheFilter);
                }
            }

            // Changes the seek bar only when a service is already bound; otherwise it does
            // nothing.
            setupSeekBar();
        }

        Analytics.trackScreen(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

        // The cache is saved under CACHE_FILENAME directly, or through a SAVE_CACHE intent when
        // not bound.
        if (audioCache != null) {
            audioCache.saveCache(CACHE_FILENAME);
        }
        else {
            Intent intent = new Intent("com.mivorio.dev86290.app271088.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
            intent.putExtra("com.mivorio.dev86290.app271088.extra.FILENAME", CACHE_FILENAME);
            startService(intent);
        }

        // A pending binding is also unbound, because bindService registered the connection before
        // it was connected.
        if (serviceBound || serviceBinding) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // The service's state starts the timer again once it is bound on the next start.
        stopProgressTimer();

        // Cleared view references are looked up again on next use.
        statusView = null;
        seekBar = null;

        SessionTracker.onStop();
		Analytics.startActivity(this);
	}

}
