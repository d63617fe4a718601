/*
 * Runs the download cache through AndroidSystem against an HttpServer on a free loopback port, and
 * checks its states, files and broadcasts. setUp fills the shared audio bytes, mounts external
 * storage, starts the server and registers the cache service; tearDown shuts the system down first
 * and then stops the servers. The tests check download with progress, cancel, delete, and saving
 * and reloading the cache map. They also check playback of a finished download, reconciling a
 * loaded map with the sample playlist, refusal without storage, and the error for an HTML answer.
 * Most tests poll the service's state with system.await for up to 5000 ms, because the transfers
 * run on the server's threads.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev86290.app271088.host.PodcastHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The download cache: AudioCacheService with FileDownloader, FileDeleteTask,
 * AudioCacheSaver and AudioCacheLoader, run as the system runs them (AndroidSystem), against
 * episode files served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The same file name is used for switchCacheFile, the save intent and the saver, so a map
     * written by one can be read by the next.
     */
    private static final String CACHE_FILE = "Podcast5491_cache.dat";
    /**
     * 64 KiB is exactly 16 chunks of 4096 bytes, so the write loop in answer ends on the last byte
     * without a short chunk.
     */
    private static final byte[] AUDIO = new byte[64 * 1024];

    private Application app;
    private AndroidSystem system;
    private HttpServer server;
    private PodcastHost host;
    private String base;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        // The fixed seed gives the same bytes in every test, and the downloaded files are compared
        // byte by byte with AUDIO.
        new Random(1).nextBytes(AUDIO);
        app = RuntimeEnvironment.getApplication();
        system = new AndroidSystem();
        // The cache only accepts a download while storage reads as mounted;
        // noDownloadWithoutExternalStorage switches this to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/episode1.mp3", exchange -> answer(exchange, "audio/mpeg", 0));
        // With a 100 ms pause after each of the 16 chunks this answer takes about 1.6 s, long
        // enough for the cancel test to catch it while DOWNLOADING.
        server.createContext("/slow.mp3", exchange -> answer(exchange, "audio/mpeg", 100));
        // Sends the same audio bytes but labelled as HTML, so only the Content-Type tells the
        // cache the answer is not audio.
        server.createContext("/page.mp3", exchange -> answer(exchange, "text/html; charset=utf-8", 0));
        // Each exchange gets its own thread, so a slow answer does not hold up others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        cache = system.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        system.shutdown();
        server.stop(0);
        // host is set only by launchWithSampleHost, so most tests have nothing to stop here.
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Declares the full length up front, then writes the bytes in 4096-byte pieces with a flush
     * and a pause after each. The client sees progress in steps. An exception from a client that
     * closes early is swallowed.
     */
    private static void answer(HttpExchange exchange, String type, long pauseMillis) {
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, AUDIO.length);
            for (int i = 0; i < AUDIO.length; i += 4096) {
                out.write(AUDIO, i, 4096);
                out.flush();
                Thread.sleep(pauseMillis);
            }
        } catch (Exception e) {
            // the client stopped reading
        }
    }

    /**
     * Fails unless the cache accepts the request and reports DOWNLOADED within 5000 ms; returns
     * the full URL for later lookups.
     */
    private String download(String name) throws Exception {
        String url = base + name;
        assertTrue(cache.download(url, false, false));
        assertTrue(system.await(() -> cache.getItem(url) == CacheState.DOWNLOADED, 5000));
        return url;
    }

    /** The broadcasts of action sent so far whose extra has the value. */
    private List<Intent> sent(String action, String extra, String value) {
        // Relies on Robolectric recording every broadcast in the order it was sent, which the
        // tests use to check sequences and counts.
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && value.equals(intent.getStringExtra(extra))) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void downloadPutsTheFileInTheCacheFolderWithProgress() throws Exception {
        String url = download("episode1.mp3");
        File file = new File(cache.getCachedFilePath(url));
        assertEquals(new File(cache.getCacheFolder()), file.getParentFile());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(cache.isCached(url));

        List<String> states = new ArrayList<>();
        for (Intent change : sent(AudioCacheService.INTENT_BROADCAST_STATUS_CHANGE, AudioCacheService.INTENT_EXTRA_FILE, url)) {
            states.add(change.getStringExtra(AudioCacheService.INTENT_EXTRA_STATUS));
        }
        // An exact list means each status is sent once and in this order; a repeated or missing
        // broadcast fails the test.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), states);
        List<Intent> progress = sent(FileDownloader.INTENT_BROADCAST_PROGRESS, AudioCacheService.INTENT_EXTRA_FROM_URI, url);
        // The final progress broadcast must report all 65536 bytes both as received and as total.
        Intent last = progress.get(progress.size() - 1);
        assertEquals(AUDIO.length, last.getLongExtra(FileDownloader.INTENT_EXTRA_PROGRESS_BYTES, 0));
        assertEquals(AUDIO.length, last.getLongExtra(FileDownloader.INTENT_EXTRA_TOTAL_BYTES, 0));
    }

    @Test
    public void cancelStopsTheTransferAndDropsThePartialFile() throws Exception {
        String url = base + "slow.mp3";
        cache.download(url, false, false);
        // Cancelling is only meaningful once bytes are flowing, so the test waits for DOWNLOADING
        // before calling cancelDownload.
        assertTrue(system.await(() -> cache.getItem(url) == CacheState.DOWNLOADING, 5000));
        cache.cancelDownload(url);
        assertTrue(system.await(() -> cache.getItem(url) == CacheState.CANCELLED, 5000));
        // The partly written file must be gone after the cancel, and the URL must not count as
        // cached.
        assertFalse(new File(cache.getCachedFilePath(url)).exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void deleteRemovesTheDownloadedFile() throws Exception {
        String url = download("episode1.mp3");
        File file = new File(cache.getCachedFilePath(url));
        assertTrue(cache.deleteFile(url));
        // After a delete the entry goes back to READY, not to NONE.
        assertTrue(system.await(() -> cache.getItem(url) == CacheState.READY, 5000));
        assertFalse(file.exists());
        assertFalse(cache.isCached(url));
        // Exactly one deleted broadcast is expected for the URL.
        assertEquals(1, sent(AudioCacheService.INTENT_BROADCAST_DELETED, AudioCacheService.INTENT_EXTRA_FROM_URI, url).size());
    }

    @Test
    public void deleteEndingAfterTheServiceIsDestroyedStillReportsIt() throws Exception {
        String url = download("episode1.mp3");
        File file = new File(cache.getCachedFilePath(url));
        cache.deleteFile(url);
        // The service is destroyed right after the delete is requested, so the delete can finish
        // after onDestroy and must still send its broadcast.
        cache.onDestroy();
        assertTrue(system.await(() -> !sent(AudioCacheService.INTENT_BROADCAST_DELETED, AudioCacheService.INTENT_EXTRA_FROM_URI, url).isEmpty(), 5000));
        assertFalse(file.exists());
    }

    @Test
    public void cacheIsSavedAndLoadedBackOnTheNextStart() throws Exception {
        String url = base + "episode1.mp3";
        cache.switchCacheFile(CACHE_FILE);
        // Entries are written only after the LOADED broadcast for CACHE_FILE has been seen.
        assertTrue(system.await(() -> !sent(AudioCacheService.INTENT_BROADCAST_LOADED, AudioCacheService.INTENT_EXTRA_FILENAME, CACHE_FILE).isEmpty(), 5000));
        cache.putBoolean(url, true);
        cache.putItem(url, 90000, CacheState.PAUSED);
        // Shutting down and then delivering ends the first service; the paused entry written above
        // must then be found in CACHE_FILE by a fresh service.
        system.shutdown();
        system.deliver();

        // The next start: a save that comes before the first load keeps the saved map.
        AudioCacheService next = system.service(AudioCacheService.class);
        app.startService(new Intent(AudioCacheService.INTENT_ACTION_SAVE_CACHE, null, app, AudioCacheService.class)
                .putExtra(AudioCacheService.INTENT_EXTRA_FILENAME, CACHE_FILE));
        system.deliver();
        next.switchCacheFile(CACHE_FILE);
        // The PAUSED state, the position 90000 and the cached flag must all come back from the
        // file.
        assertTrue(system.await(() -> next.getItem(url) == CacheState.PAUSED, 5000));
        assertEquals(90000, next.getInt(url));
        assertTrue(next.isCached(url));
    }

    /** Serves the sample podcast's episode files on the stand-in host and launches the list screen. */
    private Podcast5491 launchWithSampleHost() throws Exception {
        // Puts three copies of AUDIO, named episode1 to episode3, in a new temporary folder for
        // the host to serve.
        File folder = Files.createTempDirectory("podcast-host").toFile();
        for (int episode = 1; episode <= 3; episode++) {
            Files.write(new File(folder, "episode" + episode + ".mp3").toPath(), AUDIO);
        }
        // The tests that use this host address episodes on port 8765 of localhost.
        host = new PodcastHost(folder, PodcastHost.DEFAULT_PORT);
        host.start();
        system.service(AudioService.class);
        Podcast5491 screen = Robolectric.buildActivity(Podcast5491.class).setup().get();
        system.deliver();
        return screen;
    }

    @Test
    public void downloadAndPlayPlaysTheCachedFileWhenItArrives() throws Exception {
        // episode2 is at index 1 of the sample list, which is why the current episode id is
        // expected to be 1.
        String url = "http://localhost:8765/episode2.mp3";
        launchWithSampleHost();
        AudioService player = system.service(AudioService.class);
        // Registers media info for the local path the cache will give this URL, so the mocked
        // MediaPlayer can prepare that file with a 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getUrl(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // With the last argument true, playback should start from the cached file once it arrives,
        // which the wait on isPlayingLocalFile checks.
        cache.download(url, false, true);
        assertTrue(system.await(player::isPlayingLocalFile, 5000));
        assertEquals(1, player.getCurrentEpisodeId());
    }

    @Test
    public void loadedCacheIsReconciledWithThePlaylist() throws Exception {
        String gone = "http://localhost:8765/episode1.mp3";
        String queued = "http://localhost:8765/episode3.mp3";
        // Builds a saved map with one entry claiming a DOWNLOADED file that does not exist on
        // disk, and one entry left QUEUED.
        AudioCacheMap saved = new AudioCacheMap();
        saved.putString(gone, new File(cache.getCacheFolder(), "episode1.mp3").getPath());
        saved.putBoolean(gone, true);
        saved.putItem(gone, CacheState.DOWNLOADED);
        saved.putItem(queued, CacheState.QUEUED);
        app.startService(new Intent(app, AudioCacheSaver.class).putExtra(AudioCacheService.INTENT_EXTRA_AUDIO_CACHE, saved)
                .putExtra(AudioCacheService.INTENT_EXTRA_FILENAME, CACHE_FILE));
        // The saver must have written the file before the screen and host start, so the service
        // finds this map.
        system.deliver();

        Podcast5491 screen = launchWithSampleHost();
        // The QUEUED entry is expected to be downloaded from the host after launch.
        assertTrue(system.await(() -> cache.getItem(queued) == CacheState.DOWNLOADED, 5000));
        // The entry whose file is missing must not be treated as cached.
        assertFalse(cache.isCached(gone));
        assertTrue(new File(cache.getCachedFilePath(queued)).exists());

        // The episode whose file went is no longer downloaded, and its row's Download fetches it again.
        View row = screen.getListAdapter().getView(0, null, screen.getListView());
        assertFalse("Downloaded".equals(((TextView) row.findViewById(R.id.status)).getText().toString()));
        ContextMenu menu = new ContextMenuBuilder(screen);
        // The menu info's position 0 points at the first row, episode1; the view and id are not
        // needed for that.
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        // Finds the Download item by its title string and selects it, as a long press followed by
        // a tap would.
        for (int i = 0; i < menu.size(); i++) {
            if (app.getString(R.string.podcast_context_menu_download).equals(menu.getItem(i).getTitle().toString())) {
                screen.onContextItemSelected(menu.getItem(i));
            }
        }
        // Download from the menu must fetch the missing file again and end in DOWNLOADED.
        assertTrue(system.await(() -> cache.getItem(gone) == CacheState.DOWNLOADED, 5000));
        assertTrue(new File(cache.getCachedFilePath(gone)).exists());
    }

    @Test
    public void noDownloadWithoutExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed the request is refused at once.
        assertFalse(cache.download(base + "episode1.mp3", false, false));
        // No service intent is started, and the entry stays NONE rather than QUEUED.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(CacheState.NONE, cache.getItem(base + "episode1.mp3"));
    }

    @Test
    public void htmlAnswerIsAnErrorForTheEpisode() throws Exception {
        String url = base + "page.mp3";
        cache.download(url, false, false);
        assertTrue(system.await(() -> cache.getItem(url) == CacheState.ERROR, 5000));
        assertFalse(new File(cache.getCachedFilePath(url)).exists());
        List<Intent> errors = sent(AudioCacheService.INTENT_BROADCAST_ERROR, AudioCacheService.INTENT_EXTRA_FROM_URI, url);
        // The first error broadcast for the URL must include the content type it received.
        assertTrue(errors.get(0).getStringExtra(AudioCacheService.INTENT_EXTRA_ERROR_MESSAGE).contains("text/html"));
    }
}
