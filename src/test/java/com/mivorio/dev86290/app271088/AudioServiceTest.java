package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The playback service: AudioService driven by the intents the screens send, with
 * MediaPlayer as Robolectric's stand-in and live streams served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String HTTP_OK = "HTTP/1.0 200 OK\r\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidSystem system = new AndroidSystem();
    private final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private AudioCacheService cache;
    private AudioService service;
    private ServerSocket server;
    private String base;

    @Before
    public void setUp() throws Exception {
        cache = system.service(AudioCacheService.class);
        service = system.service(AudioService.class);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + server.getLocalPort();
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
        idle(0);
    }

    @After
    public void tearDown() throws IOException {
        system.shutdown();
        server.close();
    }

    /** Answers each request with the page stored for its path, or 404. */
    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                String path = in.readLine().split(" ")[1];
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                }
                requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
                byte[] page = pages.get(path);
                OutputStream out = socket.getOutputStream();
                out.write(page != null ? page : "HTTP/1.0 404 Not Found\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void page(String path, String text) throws IOException {
        pages.put(path, text.getBytes("ISO-8859-1"));
    }

    private static Playlist playlist(String type, String... urls) {
        List<AudioItem> items = new ArrayList<>();
        for (String url : urls) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.title = url.substring(url.lastIndexOf('/') + 1);
            builder.url = url;
            builder.type = type;
            items.add(builder.build());
        }
        return new Playlist("test", "Test", Podcast5491_Episode.class.getName(), items, 0, RepeatMode.OFF, ShuffleMode.SEQUENTIAL);
    }

    private static void media(String source, int durationMillis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMillis, 100));
    }

    private void send(String action, int trackIndex, int seekTo) throws Exception {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
        if (seekTo >= 0) {
            intent.putExtra(AudioService.EXTRA_SEEK_TO, seekTo);
        }
        app.startService(intent);
        system.deliver();
    }

    private void send(String action) throws Exception {
        send(action, -1, -1);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (its clock 100 ms a step) while the service's tasks work on their threads. */
    private boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < 500 && !condition.getAsBoolean(); step++) {
            idle(100);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    private List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                values.add(String.valueOf(intent.getExtras() != null ? intent.getExtras().get(extra) : null));
            }
        }
        return values;
    }

    private Intent lastState() {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private ShadowMediaPlayer player() {
        return shadowOf(service.playbackController.player);
    }

    @Test
    public void playStreamsAnEpisodeOrPlaysItsCachedFile() throws Exception {
        String episode1 = base + "/episode1.mp3";
        String episode2 = base + "/episode2.mp3";
        File file = File.createTempFile("episode2", ".mp3");
        media(episode1, 60000);
        media(file.getPath(), 60000);
        cache.putString(episode2, file.getPath());
        cache.putBoolean(episode2, true);
        service.setPlaylist(playlist("podcast", episode1, episode2));

        send(AudioService.ACTION_PLAY, 0, -1);
        idle(2500);
        assertEquals(Arrays.asList("Preparing", "Playing"), sent(AudioService.BROADCAST_STATE_CHANGED, AudioService.EXTRA_STATE));
        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());
        assertEquals(episode1, ((AudioItem) lastState().getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)).getUrl());
        List<String> files = sent(AudioService.BROADCAST_POSITION_CHANGED, AudioService.EXTRA_FILE);
        List<String> positions = sent(AudioService.BROADCAST_POSITION_CHANGED, AudioService.EXTRA_SEEK_POSITION);
        assertEquals(episode1, files.get(0));
        assertTrue(Integer.parseInt(positions.get(positions.size() - 1)) >= 2000);

        send(AudioService.ACTION_PLAY, 1, -1);
        idle(500);
        assertEquals(DataSource.toDataSource(file.getPath()), player().getDataSource());
        assertTrue(service.isPlaying());
        assertTrue(service.isPlayingLocalFile());
        assertEquals(1, service.getCurrentEpisodeId());
        file.delete();
    }

    @Test
    public void pauseResumeAndStop() throws Exception {
        String episode = base + "/episode1.mp3";
        media(episode, 60000);
        service.setPlaylist(playlist("podcast", episode));
        send(AudioService.ACTION_PLAY, 0, -1);
        idle(3000);

        send(AudioService.ACTION_PAUSE);
        int paused = service.getPosition();
        idle(3000);
        assertEquals(PlaybackState.Paused, service.getState());
        assertFalse(player().isReallyPlaying());
        assertEquals(paused, service.getPosition());

        send(AudioService.ACTION_PLAY, 0, -1);
        idle(1000);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(service.getPosition() >= paused + 1000);

        send(AudioService.ACTION_STOP);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertFalse(service.isPlaying());
        assertEquals(0, service.getPosition());
        List<String> positions = sent(AudioService.BROADCAST_POSITION_CHANGED, AudioService.EXTRA_SEEK_POSITION);
        assertEquals("0", positions.get(positions.size() - 1));
    }

    @Test
    public void nextPreviousAndTrackEndFollowRepeatAndShuffle() throws Exception {
        String[] urls = {base + "/a.mp3", base + "/b.mp3", base + "/c.mp3"};
        for (String url : urls) {
            media(url, 5000);
        }
        Playlist playlist = playlist("podcast", urls);
        service.setPlaylist(playlist);
        send(AudioService.ACTION_PLAY, 0, -1);
        send(AudioService.ACTION_NEXT);
        assertEquals(1, service.getTrackIndex());
        send(AudioService.ACTION_PREVIOUS);
        assertEquals(0, service.getTrackIndex());

        // off: the next track at a track's end, and stop after the last
        idle(6000);
        assertEquals(1, service.getTrackIndex());
        send(AudioService.ACTION_PLAY, 2, -1);
        idle(6000);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(PlaybackState.Stopped, playlist.getState());

        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(AudioService.ACTION_PLAY, 1, -1);
        idle(5500);
        assertEquals(1, service.getTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(AudioService.ACTION_PLAY, 2, -1);
        idle(5500);
        assertEquals(0, service.getTrackIndex());

        service.setShuffleMode(ShuffleMode.SHUFFLE);
        idle(5500);
        assertNotEquals(0, service.getTrackIndex());
        assertEquals(PlaybackState.Playing, service.getState());
    }

    @Test
    public void seekMovesThePosition() throws Exception {
        String episode = base + "/episode1.mp3";
        media(episode, 60000);
        service.setPlaylist(playlist("podcast", episode));
        send(AudioService.ACTION_PLAY, 0, 20000);
        idle(500);
        assertTrue(service.getPosition() >= 20000 && service.getPosition() < 21000);

        service.seekTo(40000);
        List<String> positions = sent(AudioService.BROADCAST_POSITION_CHANGED, AudioService.EXTRA_SEEK_POSITION);
        assertEquals("40000", positions.get(positions.size() - 1));
        idle(100);
        assertTrue(service.getPosition() >= 40000 && service.getPosition() < 41000);
    }

    @Test
    public void audioFocusLossPausesOrDucksAndGainRestores() throws Exception {
        String episode = base + "/episode1.mp3";
        media(episode, 60000);
        service.setPlaylist(playlist("podcast", episode));
        send(AudioService.ACTION_PLAY, 0, -1);
        idle(500);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isReallyPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isReallyPlaying());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player().isReallyPlaying());
        assertEquals(0.1f, player().getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player().getLeftVolume(), 0.001f);
    }

    @Test
    public void unreachableEpisodeReportsTheError() throws Exception {
        service.setPlaylist(playlist("podcast", "http://127.0.0.1:1/episode1.mp3"));
        send(AudioService.ACTION_PLAY, 0, -1);
        assertTrue(await(() -> !sent(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE).isEmpty()));
        assertEquals(Arrays.asList(app.getString(R.string.error_accessing_audio_file)),
                sent(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void failingLiveStreamIsRetriedOnceWhileItsServerIsOnline() throws Exception {
        String live = base + "/live";
        page("/7.html", HTTP_OK + "\r\n<html><body>3,1,9,100,4,128,News</body></html>");
        ShadowMediaPlayer.addException(DataSource.toDataSource(live), new IOException("no decoder"));
        service.setPlaylist(playlist("stream", live));
        send(AudioService.ACTION_PLAY, 0, -1);
        assertTrue(await(() -> !sent(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE).isEmpty()));
        // looked up, checked after the failure, and both again for the one retry
        assertEquals(4, requests.get("/7.html").get());
        assertEquals(app.getString(R.string.error_accessing_audio_file), sent(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE).get(0));

        page("/7.html", HTTP_OK + "\r\n<html><body>0,0,9,100,4,128,</body></html>");
        send(AudioService.ACTION_PLAY, 0, -1);
        assertTrue(await(() -> sent(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE).size() == 2));
        assertEquals(app.getString(R.string.shoutcast_stream_offline), sent(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE).get(1));
    }

    @Test
    public void liveStreamWithoutStatsOrTitleIsRetriedThenReported() throws Exception {
        String live = base + "/live";
        page("/live", HTTP_OK + "Content-Type: audio/mpeg\r\nicy-name: Radio\r\n\r\n0123456789abcdef");
        media(live, 60000);
        service.setPlaylist(playlist("stream", live));
        send(AudioService.ACTION_PLAY, 0, -1);
        assertTrue(await(() -> !sent(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE).isEmpty()));
        assertEquals(AudioService.MAX_RETRIES_CONNECTED, requests.get("/live").get());
        // Without a title the station's name is shown, and the stream keeps its address.
        assertEquals("Radio", service.getCurrentItem().getTitle());
        assertEquals(live, service.getCurrentItem().getUrl());
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void liveStreamPlaysAndShowsItsIcyTitle() throws Exception {
        String live = base + "/live";
        page("/7.html", HTTP_OK + "\r\n<html><body>3,1,9,100,4,128,News</body></html>");
        // a metadata block that fills its whole length (2 * 16 bytes)
        page("/live", HTTP_OK + "icy-metaint: 16\r\nicy-name: Radio\r\n\r\n0123456789abcdef\u0002"
                + "StreamTitle='Morning Show Live';0123456789");
        media(live, 600000);
        service.setPlaylist(playlist("stream", live));
        send(AudioService.ACTION_PLAY, 0, -1);
        // The title is read on its own thread and may come before the player is prepared.
        assertTrue(await(() -> "Morning Show Live".equals(service.getTrackTitle()) && service.getState() == PlaybackState.Playing));
        assertEquals(live, service.getCurrentItem().getUrl());
        assertEquals("Morning Show Live", service.getCurrentItem().getTitle());
        assertEquals(2, sent(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, "").size());
    }
}
