/*
 * Checks the list screen's track info dialog and the ringtone service in the way the list screen
 * uses them. askTrackInfo launches the list through HelpersTest.launchList, sets trackInfoItem,
 * shows the dialog and polls until trackInfoTask is cleared. Tags come from
 * ShadowMediaMetadataRetriever, registered per URL, while the stats page and the ringtone audio
 * come from a local HttpServer built by serve. The ringtone test starts the service with the same
 * extras that setAsSound builds and then reads the last broadcast for the result.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * Track info and the ringtone service, called as Podcast5491 calls them (the ringtone
 * entries stay switched off).
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {
    /**
     * Shared prefix of the ringtone service's action and extra names.
     */
    private static final String RINGTONE = "com.mivorio.dev86290.app271088.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    private static AudioItem episode(String url) {
        return item(url, "podcast");
    }

    private static AudioItem item(String url, String type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = "Episode 1: Welcome";
        builder.url = url;
        builder.type = type;
        return builder.build();
    }

    private Podcast5491 askTrackInfo(AudioItem item) throws Exception {
        Podcast5491 activity = HelpersTest.launchList(new AndroidSystem()).get();
        activity.trackInfoItem = item;
        activity.showDialog(3);
        awaitTrackInfo(activity);
        return activity;
    }

    /** Runs the main looper until the screen's track info lookup has ended. */
    static void awaitTrackInfo(Podcast5491 activity) throws InterruptedException {
        // At most 250 rounds of 20 ms; there is no assertion here, so a lookup that never ends
        // shows up in the caller's checks.
        for (int i = 0; i < 250 && activity.trackInfoTask != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void trackInfoDialogShowsTheTagsThatMetadataTaskReads() throws Exception {
        // The retriever is the device's decoder: the tags it finds are registered for the URL.
        String url = "http://127.0.0.1:8765/episode1.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann Host");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Sample Podcast");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

        askTrackInfo(episode(url));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Episode 1: Welcome", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Ann Host", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Sample Podcast", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
        assertEquals("2013", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
    }

    @Test
    public void trackInfoWithoutAnItemShowsTheUnableToast() throws Exception {
        askTrackInfo(null);
        // One more idle lets the posted toast appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStreamInfoComesFromTheShoutcastStatsPage() throws Exception {
        // For a stream, the stats page is requested at /7.html on the stream's own host and port,
        // as a comma-separated line.
        HttpServer server = serve("/7.html", "text/html", "<html><body>5,1,9,100,7,128,Sample Song</body></html>".getBytes("UTF-8"));
        try {
            askTrackInfo(item("http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "stream"));
            String stats = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shoutcast_text)).getText().toString();
            assertTrue(stats, stats.startsWith("Status: online"));
            // The first field is shown as the listener count, the fifth as unique listeners and
            // the sixth as the bitrate.
            assertTrue(stats, stats.contains("Current Listeners: 5 (7 unique)") && stats.contains("Bitrate: 128"));
        } finally {
            server.stop(0);
        }
    }

    /** Serves one file on 127.0.0.1, as the server that is not here would. */
    private static HttpServer serve(String path, String type, byte[] body) throws Exception {
        // Each call gets its own server on a free port, which the caller has to stop.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            // The length is sent before the body, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void ringtoneServiceSetsTheEpisodeFileOrAnswersWithItsError() throws Exception {
        // The service only writes the file once external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] audio = new byte[4096];
        audio[0] = (byte) 0xFF;
        HttpServer server = serve("/episode1.mp3", "audio/mpeg", audio);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            setAsSound(episode(base + "episode1.mp3"));
            assertEquals(RINGTONE + "RINGTONE_SET", lastBroadcast().getAction());
            // The ringtone setting is a content URI whose bytes must equal the served audio.
            String ringtone = Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE);
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(ringtone))) {
                assertArrayEquals(audio, in.readAllBytes());
            }

            // No context serves this path, so the server answers 404.
            setAsSound(episode(base + "missing.mp3"));
            assertEquals(RINGTONE + "ERROR", lastBroadcast().getAction());
            // A failed download leaves the earlier ringtone setting in place.
            assertEquals(ringtone, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        } finally {
            server.stop(0);
        }
    }

    /** Starts the service with the intent that Podcast5491.setAsSound builds. */
    private void setAsSound(AudioItem item) throws Exception {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(RINGTONE + "AUDIO_ITEM", item);
        intent.putExtra(RINGTONE + "AUDIO_FOLDER", "Podcast5491");
        intent.putExtra(RINGTONE + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        app.startService(intent);
        // Pending service work is delivered before the broadcast is checked.
        new AndroidSystem().deliver();
    }

    private Intent lastBroadcast() {
        // Robolectric keeps every broadcast that was sent; the last one is the service's answer.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
