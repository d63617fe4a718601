/*
 * Drives the Podcast5491 list screen under Robolectric with AudioCacheService and AudioService
 * registered in an AndroidSystem, then checks the playlist load and expand path, row taps, the
 * context and options menus, the player bar and how a row is drawn. Every action that starts a
 * service is followed by system.deliver(), and the assertions after it rely on that call having
 * run. Service intents are read from the application shadow's queue. nextStarted() consumes an
 * intent, while peekNextStartedService leaves it queued for the next deliver().
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The list screen's jobs, run with the app's real services. */
@RunWith(RobolectricTestRunner.class)
public class Podcast5491Test {
    /**
     * Prefix of the playlist manager's actions; tests append "LOAD" or "EXPAND" and compare
     * against the intent action.
     */
    private static final String MANAGER = "com.mivorio.dev86290.app271088.Podcast5491.PlaylistManager.action.";
    /**
     * Prefix of the audio service's actions; tests append "PLAY" or "STOP".
     */
    private static final String AUDIO = "com.mivorio.dev86290.app271088.audio.action.";
    /**
     * Service intents the screen starts are queued on this application's shadow, which is where
     * every test reads them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AndroidSystem system;
    private Podcast5491 activity;

    @Before
    public void launch() throws Exception {
        // A new AndroidSystem for each test, with both services registered before the screen
        // starts, so the screen's first intents have somewhere to go.
        system = new AndroidSystem();
        system.service(AudioCacheService.class);
        system.service(AudioService.class);
        activity = start();
    }

    private Podcast5491 start() throws Exception {
        // setup() drives the activity through create, start and resume, which is when the screen
        // starts its playlist intent.
        Podcast5491 screen = Robolectric.buildActivity(Podcast5491.class).setup().get();
        // Hands the queued intents to the registered services; without it the list stays empty.
        system.deliver();
        return screen;
    }

    /** The next intent the screen started for a service, handed to nothing. */
    private Intent nextStarted() {
        // Removes the intent from the queue, so two calls return two different intents.
        return shadowOf(app).getNextStartedService();
    }

    private MenuItem option(Podcast5491 screen, int id) {
        // A fresh MenuBuilder on each call, so no checked or action-view state carries over from
        // an earlier menu.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu.findItem(id);
    }

    @Test
    public void firstLaunchExpandsAndSavesTheTracksAndALaterLaunchLoadsThem() throws Exception {
        // launch() has already delivered, so the first launch's three tracks are in the adapter
        // and the playlist file has been written.
        assertEquals(3, activity.getListAdapter().getCount());
        assertTrue(app.getFileStreamPath("Podcast5491_playlist.json").exists());

        // Built without start() so the queued LOAD intent can be peeked before deliver() hands it
        // on.
        Podcast5491 later = Robolectric.buildActivity(Podcast5491.class).setup().get();
        assertEquals(MANAGER + "LOAD", shadowOf(app).peekNextStartedService().getAction());
        system.deliver();
        assertEquals(3, later.getListAdapter().getCount());
        // Index 1 is the second track; its title shows the list came back from the saved file in
        // order.
        assertEquals("Episode 2: Questions", later.playlist.getItem(1).getTitle());
    }

    @Test
    public void refreshExpandsAgainWithTheSpinnerShowingUntilExpanded() throws Exception {
        Podcast5491 later = start();
        MenuItem refresh = option(later, R.id.refresh);
        // Selecting refresh queues EXPAND and sets the item's action view as a spinner; the
        // spinner is cleared only once delivery finishes.
        later.onOptionsItemSelected(refresh);
        assertEquals(MANAGER + "EXPAND", shadowOf(app).peekNextStartedService().getAction());
        assertNotNull(refresh.getActionView());
        system.deliver();
        assertNull(refresh.getActionView());
        assertEquals(3, later.getListAdapter().getCount());
    }

    @Test
    public void tappingARowOpensTheEpisodeScreen() {
        // Position 1 with row id 1 and no row view stands for a tap on the second row.
        activity.getListView().performItemClick(null, 1, 1);
        Intent episode = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast5491_Episode.class.getName(), episode.getComponent().getClassName());
        // The track index equals the tapped position, and the parcelled playlist carries all three
        // tracks.
        assertEquals(1, episode.getIntExtra("TRACK_INDEX", -1));
        assertEquals(3, ((Playlist) episode.getParcelableExtra("PLAYLIST")).size());
    }

    @Test
    public void contextMenuOffersTheCacheEntriesAndEachReachesItsTarget() throws Exception {
        ContextMenu menu = new ContextMenuBuilder(activity);
        // Position 0 in the menu info makes every entry below act on the first episode.
        activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle());
        // The order fixes the indices used below: 0 download and play, 1 download, 2 stream, 3
        // track info, 4 share.
        assertEquals("[" + app.getString(R.string.podcast_context_menu_download_and_play) + ", "
                + app.getString(R.string.podcast_context_menu_download) + ", "
                + app.getString(R.string.podcast_context_menu_stream) + ", "
                + app.getString(R.string.track_info_dialog_title) + ", "
                + app.getString(R.string.audio_context_menu_share) + "]", titles.toString());

        // Stream (index 2) sends PLAY with track index 0, taken from the menu info's position.
        activity.onContextItemSelected(menu.getItem(2));
        Intent play = nextStarted();
        assertEquals(AUDIO + "PLAY", play.getAction());
        assertEquals(0, play.getIntExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", -1));

        // Track info: the spinner while the tags are read, then the dialog with the episode's fields.
        activity.onContextItemSelected(menu.getItem(3));
        MetadataTest.awaitTrackInfo(activity);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Episode 1: Welcome", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The first episode of the sample podcast.", ((TextView) info.findViewById(R.id.description_text)).getText().toString());

        // Share (index 4) starts an ACTION_SEND activity whose text names the first episode.
        activity.onContextItemSelected(menu.getItem(4));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode 1: Welcome"));

        // Download (index 1) runs with storage reported as mounted; it then starts FileDownloader
        // and marks the first episode's URL QUEUED in the cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.onContextItemSelected(menu.getItem(1));
        assertEquals(FileDownloader.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(CacheState.QUEUED, activity.audioCache.getItem("http://localhost:8765/episode1.mp3"));
    }

    @Test
    public void optionsMenuSetsModesStopsAndOpensPreferences() {
        // A handled option returns true; the repeat mode is also written to shared preferences
        // under REPEAT_MODE.
        assertTrue(activity.onOptionsItemSelected(option(activity, R.id.repeat_mode_all)));
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        assertEquals("ALL_TRACKS", app.getSharedPreferences("com.mivorio.dev86290.app271088.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", null));

        activity.onOptionsItemSelected(option(activity, R.id.shuffle_mode_on));
        // Shuffle on is checked through the audio service and shuffle off through the playlist, so
        // both sides see the mode.
        assertEquals(ShuffleMode.SHUFFLE, activity.audioService.getShuffleMode());
        activity.onOptionsItemSelected(option(activity, R.id.shuffle_mode_off));
        assertEquals(ShuffleMode.SEQUENTIAL, activity.playlist.getShuffleMode());

        // nextStarted() consumes the STOP intent, leaving nothing queued behind it.
        activity.onOptionsItemSelected(option(activity, R.id.stop));
        assertEquals(AUDIO + "STOP", nextStarted().getAction());

        activity.onOptionsItemSelected(option(activity, R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerBarPlaysFromAFreshStartShowsWhatPlaysAndCyclesTheModes() throws Exception {
        // Registers a 60000 ms duration with no preparation delay for each episode URL so
        // ShadowMediaPlayer can prepare them.
        for (int episode = 1; episode <= 3; episode++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8765/episode" + episode + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Play from a fresh start begins at track index 0 once delivery runs.
        activity.findViewById(R.id.play).performClick();
        system.deliver();
        assertTrue(activity.audioService.isPlaying());
        assertEquals(0, activity.audioService.getTrackIndex());
        assertEquals("Episode 1: Welcome", barTitle());
        activity.findViewById(R.id.next).performClick();
        system.deliver();
        assertEquals("Episode 2: Questions", barTitle());
        // A live stream's ICY title, as the service reads it while it plays.
        activity.audioService.updateItemInfo("Morning Show");
        // Runs the pending main-looper work so the bar shows the new title before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning Show", barTitle());

        // Each click on the shuffle box toggles the mode: the first turns shuffle on, the second
        // turns it back to sequential.
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertTrue(activity.playlist.isShuffled());
        activity.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(ShuffleMode.SEQUENTIAL, activity.playlist.getShuffleMode());

        View repeat = activity.findViewById(R.id.indicator_repeat_box);
        // Repeat cycles from the start state: first click repeats the current song, second repeats
        // all tracks, third turns repeat off.
        repeat.performClick();
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        repeat.performClick();
        assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
        repeat.performClick();
        assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the player bar's title text.
     */
    private String barTitle() {
        return ((TextView) activity.findViewById(R.id.track_title)).getText().toString();
    }

    @Test
    public void rowShowsTitleDescriptionMarkerAndPausedPosition() {
        String url = "http://localhost:8765/episode2.mp3";
        // A cached position of 90000 ms is 90 s, shown on the row as 1:30.
        activity.audioCache.putItem(url, CacheState.PAUSED);
        activity.audioCache.putInt(url, 90000);
        // Track 1 is the current, paused track, so only its row shows the paused marker.
        activity.playlist.setCurrentIndex(1);
        activity.playlist.setState(PlaybackState.Paused);

        // A null convertView makes the adapter build a new row.
        View row = activity.getListAdapter().getView(1, null, activity.getListView());
        assertEquals("Episode 2: Questions", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("The second episode answers questions.",
                ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals("Paused at 1:30", ((TextView) row.findViewById(R.id.status)).getText().toString());
        ImageView marker = row.findViewById(R.id.play_marker);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(R.drawable.indicator_paused, shadowOf(marker.getDrawable()).getCreatedFromResId());
        // Row 0 is not the current track, so its marker is INVISIBLE and not GONE.
        ImageView other = activity.getListAdapter().getView(0, null, activity.getListView()).findViewById(R.id.play_marker);
        assertEquals(View.INVISIBLE, other.getVisibility());
    }
}
