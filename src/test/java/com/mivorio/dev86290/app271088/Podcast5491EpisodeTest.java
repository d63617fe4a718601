/*
 * Runs the episode screen against the AudioService and AudioCacheService instances from
 * AndroidSystem, with a three-item podcast playlist whose URLs ShadowMediaPlayer reports as 90 s
 * long. setUp builds the items, registers each service's binder for its named bind intent, hands
 * the playlist to the audio service and mounts storage. Each test then opens the screen at a track
 * index through intentFor and drives it by clicks, menus, broadcasts and looper time. started()
 * pops recorded service starts until it finds one for the given class, and it discards the starts
 * it skips.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Podcast5491EpisodeTest {
    private static final String URL = "http://localhost:8765/episode";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidSystem system = new AndroidSystem();
    private AudioService audio;
    private AudioCacheService cache;
    private Playlist playlist;
    private ActivityController<Podcast5491_Episode> controller;
    private Podcast5491_Episode episode;

    @Before
    public void setUp() {
        List<AudioItem> items = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            AudioItemBuilder item = new AudioItemBuilder();
            item.url = URL + i + ".mp3";
            item.title = "Episode " + i;
            item.type = "podcast";
            // Episode 3 has no description and only episode 2 has an artist, which the tests use
            // to check the empty and filled layouts.
            item.description = (i == 3 ? "" : "About " + i);
            item.artist = (i == 2 ? "Ann Host" : "");
            item.date = "Tue, 03 Jun 2025 10:00:00 +0000";
            items.add(item.build());
            // MediaInfo takes the duration, here 90000 ms, that is 1:30, and a preparation delay
            // of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.url), new ShadowMediaPlayer.MediaInfo(90000, 0));
        }
        // Index -1 means no current track yet; playback starts when a play is requested.
        playlist = new Playlist(app.getPackageName(), "Podcast", Podcast5491.class.getName(), items, -1,
                RepeatMode.OFF, ShuffleMode.SEQUENTIAL);
        cache = system.service(AudioCacheService.class);
        audio = system.service(AudioService.class);
        bindable(new Intent(AudioService.ACTION_START, null, app, AudioService.class), audio);
        bindable(new Intent(AudioCacheService.INTENT_ACTION_START, null, app, AudioCacheService.class), cache);
        // The list screen has handed the service its playlist (Podcast5491AudioServiceConnection).
        audio.setPlaylist(playlist);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        system.shutdown();
    }

    private void bindable(Intent intent, android.app.Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    private void open(int index) {
        // setup() runs the full lifecycle and the idle that follows runs what it posted.
        controller = Robolectric.buildActivity(Podcast5491_Episode.class, intentFor(index)).setup();
        episode = controller.get();
        idle();
    }

    private Intent intentFor(int index) {
        return new Intent(app, Podcast5491_Episode.class).putExtra("PLAYLIST", playlist).putExtra("TRACK_INDEX", index);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) episode.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return episode.findViewById(id).getVisibility();
    }

    /** The next started intent for the service, skipping the others. */
    private Intent started(Class<?> service) {
        // getNextStartedService removes each intent it returns, so intents for other services are
        // lost.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return intent;
        }
        return null;
    }

    private void playShownEpisode() throws Exception {
        episode.findViewById(R.id.play).performClick();
        system.deliver();
    }

    @Test
    public void opensOnTheIntentsEpisodeAndOnNewIntents() {
        open(1);
        assertEquals(app.getString(R.string.app_name), episode.getSupportActionBar().getTitle().toString());
        assertEquals("Episode 2", text(R.id.title_text));
        // Track index 1 is shown one-based.
        assertEquals("2 of 3", text(R.id.track_text));
        assertEquals(View.VISIBLE, visibility(R.id.date_text));
        assertEquals("About 2", text(R.id.description_text));
        assertEquals("Ann Host", text(R.id.artist_text));
        assertEquals(View.VISIBLE, visibility(R.id.artist_heading));

        // The cache state is set before the new intent, so the status shows it at once.
        cache.putItem(URL + "3.mp3", CacheState.DOWNLOADED);
        controller.newIntent(intentFor(2));
        assertEquals("Episode 3", text(R.id.title_text));
        assertEquals(app.getString(R.string.no_description), text(R.id.description_text));
        assertEquals(View.GONE, visibility(R.id.artist_text));
        assertEquals("Downloaded", text(R.id.status_text));

        // Opened with the playlist alone, no episode is shown and the menus still prepare.
        episode = Robolectric.buildActivity(Podcast5491_Episode.class, intentFor(-1)).setup().get();
        idle();
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.delete).isVisible());
    }

    @Test
    public void playAndPauseButtonsStreamPauseAndSwap() throws Exception {
        open(1);
        playShownEpisode();
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));

        episode.findViewById(R.id.pause).performClick();
        system.deliver();
        assertEquals(PlaybackState.Paused, audio.getState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        assertEquals("Paused", text(R.id.status_text));
    }

    @Test
    public void downloadModeDownloadsThenPlays() throws Exception {
        // commit() writes the preference at once, before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PodcastPreferences.PLAY_MODE, "DOWNLOAD").commit();
        open(0);
        episode.findViewById(R.id.play).performClick();
        Intent download = started(FileDownloader.class);
        assertEquals(URL + "1.mp3", download.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI));
        // Asking to play in DOWNLOAD mode queues a download instead of playing.
        assertEquals(CacheState.QUEUED, cache.getItem(URL + "1.mp3"));

        // The cache reports the finished download with AUTOPLAY: the episode screen plays it.
        app.sendBroadcast(new Intent(AudioCacheService.INTENT_BROADCAST_DOWNLOADED).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.INTENT_EXTRA_FROM_URI, URL + "1.mp3").putExtra(AudioCacheService.INTENT_EXTRA_AUTOPLAY, true));
        idle();
        Intent play = started(AudioService.class);
        assertEquals(AudioService.ACTION_PLAY, play.getAction());
        // The play request carries the index of the downloaded episode.
        assertEquals(0, play.getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
    }

    @Test
    public void seekBarAndTimesFollowTheServiceAndSeekIt() throws Exception {
        open(1);
        playShownEpisode();
        assertEquals("1:30", text(R.id.time_total));
        // Three seconds of looper time must move the bar by at least 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
        assertTrue(seekBar.getProgress() >= 2000);
        assertEquals("0:03", text(R.id.time_current));

        // fromUser true is what makes the screen seek the service.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 45000, true);
        idle();
        assertEquals(45000, audio.getPosition());
        assertEquals("0:45", text(R.id.time_current));

        // Paused, the current time blinks.
        episode.findViewById(R.id.pause).performClick();
        system.deliver();
        // Paused, the current time is hidden and shown in turn every 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        // Stopped, the screen no longer blinks; started again, it does.
        controller.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        controller.start();
        system.deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));
    }

    @Test
    public void optionsAndContextMenusReachTheServices() throws Exception {
        open(1);
        playShownEpisode();
        // The screen now shows episode 1 while episode 2 plays, and goto_current_track brings it
        // back to 2.
        controller.newIntent(intentFor(0));
        shadowOf(episode).clickMenuItem(R.id.goto_current_track);
        assertEquals("Episode 2", text(R.id.title_text));

        // Lets the position move on, so the rewind to 0 can be seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        shadowOf(episode).clickMenuItem(R.id.rewind);
        idle();
        assertEquals(0, audio.getPosition());
        assertEquals("0:00", text(R.id.time_current));

        ContextMenuBuilder menu = new ContextMenuBuilder(episode);
        episode.onCreateContextMenu(menu, episode.findViewById(R.id.pause), null);
        assertEquals("Pause", menu.findItem(16).getTitle().toString());
        assertNotNull(menu.findItem(12));
        // Selecting item 12 starts a download of the shown episode.
        episode.onContextItemSelected(menu.findItem(12));
        assertEquals(URL + "2.mp3", started(FileDownloader.class).getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI));

        shadowOf(episode).clickMenuItem(R.id.stop);
        system.deliver();
        assertEquals(PlaybackState.Stopped, audio.getState());

        shadowOf(episode).clickMenuItem(R.id.preferences);
        assertEquals(PodcastPreferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receiversShowDownloadProgressErrorsAndDeletion() {
        open(1);
        app.sendBroadcast(new Intent("com.mivorio.dev86290.app271088.FileDownloader.broadcast.PROGRESS").addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.INTENT_EXTRA_FROM_URI, URL + "2.mp3")
                .putExtra("com.mivorio.dev86290.app271088.extra.PROGRESS_BYTES", 512L)
                .putExtra("com.mivorio.dev86290.app271088.extra.TOTAL_BYTES", 1024L));
        idle();
        // 512 of 1024 bytes is shown as 0.5 of 1.0 KB, in the unit of the total.
        assertEquals("Downloading 0.5 of 1.0 KB", text(R.id.status_text));
        // The progress bar takes the byte count as it is.
        assertEquals(512, ((ProgressBar) episode.findViewById(R.id.download_progress)).getProgress());

        // The error broadcast carries no URL and still sets the status.
        app.sendBroadcast(new Intent(AudioService.BROADCAST_ERROR).addCategory(Intent.CATEGORY_DEFAULT));
        idle();
        assertEquals("Error", text(R.id.status_text));

        // The item must be in the cache for the deleted broadcast to change its status.
        cache.putItem(URL + "2.mp3", CacheState.READY);
        app.sendBroadcast(new Intent(AudioCacheService.INTENT_BROADCAST_DELETED).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.INTENT_EXTRA_FROM_URI, URL + "2.mp3"));
        idle();
        assertEquals("Deleted", text(R.id.status_text));
        assertEquals(app.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
        // The Deleted status is cleared again after about 4.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("", text(R.id.status_text));
    }

    @Test
    public void deleteIsOfferedForADownloadedEpisodeAndRemovesItsFile() throws Exception {
        String url = URL + "2.mp3";
        // getUrl gives the local path for the URL, and a one-byte file is written there.
        File file = new File(cache.getUrl(url));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] { 1 });
        cache.putString(url, file.getPath());
        cache.putBoolean(url, true);
        // The path, the flag and the DOWNLOADED state are all set before the screen opens, which
        // is what makes delete offered.
        cache.putItem(url, CacheState.DOWNLOADED);
        open(1);
        // As the action bar shows the menu: created once, prepared each time it opens.
        MenuBuilder menu = new MenuBuilder(episode);
        episode.onCreateOptionsMenu(menu);
        episode.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.delete).isVisible());
        assertFalse(menu.findItem(R.id.download).isVisible());

        shadowOf(episode).clickMenuItem(R.id.delete);
        // Deletion happens off the main thread, so the test waits up to 5 s for the file to go.
        assertTrue(system.await(() -> !file.exists(), 5000));
    }

    @Test
    public void aboutItemShowsTheAboutDialog() {
        open(1);
        shadowOf(episode).clickMenuItem(R.id.menu_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
