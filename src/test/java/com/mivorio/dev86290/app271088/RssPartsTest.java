package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feed dates, the feed provider and its thumbnails, the entry pages, and image fetching against
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RssPartsTest {
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==", 0);
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PNG);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void parsesRssAndIsoDatesAndRejectsOthers() {
        assertEquals(1031356801000L, DateParser.parse("Sat, 07 Sep 2002 00:00:01 GMT").getTime());
        assertEquals(1031356801000L, DateParser.parse("Fri, 06 Sep 2002 20:00:01 -0400").getTime());
        assertEquals(1031356801000L, DateParser.parseDate("2002-09-07T00:00:01.250Z").getTime());
        assertEquals(1031356801000L, DateParser.parse("2002-09-07T02:00:01+02:00").getTime());
        assertNull(DateParser.parse("yesterday"));
        assertNull(DateParser.parse("2002-09-07 garbage"));
        assertNull(DateParser.parse(null));
    }

    @Test
    public void providerStoresEntriesAndServesTheirThumbnails() throws Exception {
        Robolectric.setupContentProvider(RSSFeedProvider.class, "com.mivorio.dev86290.app271088.provider.RSSFeed");
        ContentResolver resolver = context.getContentResolver();
        ContentValues channel = new ContentValues();
        channel.put("title", "Feed");
        long channelId = ContentUris.parseId(resolver.insert(ChannelsContract.channelsUri, channel));
        assertNull(resolver.insert(ChannelsContract.channelsUri, channel));
        ContentValues entry = new ContentValues();
        entry.put("channel_id", channelId);
        entry.put("title", "Episode");
        entry.put("thumb", base + "thumb.png");
        Uri entryUri = resolver.insert(EntriesContract.entriesUri, entry);
        entry.put("title", "Other");
        resolver.insert(EntriesContract.entriesUri, entry);

        Cursor cursor = resolver.query(entryUri, new String[] { "title", "_data" }, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals("Episode", cursor.getString(0));
        assertNull(cursor.getString(1));
        cursor.close();

        // _data is NULL: the thumbnail is fetched from the thumb link and recorded.
        assertArrayEquals(PNG, read(resolver.openInputStream(entryUri)));
        cursor = resolver.query(entryUri, new String[] { "_data" }, null, null, null);
        cursor.moveToFirst();
        assertNotNull(cursor.getString(0));
        cursor.close();
    }

    @Test
    public void contentScreenPagesThroughEntriesWithRelativeDates() {
        Robolectric.setupContentProvider(RSSFeedProvider.class, "com.mivorio.dev86290.app271088.provider.RSSFeed");
        ContentValues entry = new ContentValues();
        entry.put("title", "First &amp; best");
        entry.put("description", "<p>Hello</p>");
        entry.put("pubdate", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() - 180000)));
        context.getContentResolver().insert(EntriesContract.entriesUri, entry);
        RSSClassicContentActivity activity = Robolectric.buildActivity(RSSClassicContentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First & best", ((TextView) activity.findViewById(R.id.rss_title)).getText().toString());
        assertEquals("3 minutes ago", ((TextView) activity.findViewById(R.id.rss_date)).getText().toString());
        assertEquals("<p>Hello</p>", shadowOf((WebView) activity.findViewById(R.id.rss_webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void trimmingSkipsEntriesWithoutFiles() {
        SQLiteDatabase db = new RssFeedDbHelper(context).getWritableDatabase();
        db.execSQL("INSERT INTO rssfeed_channel (title) VALUES ('Feed')");
        for (int i = 0; i < 201; i++) {
            db.execSQL("INSERT INTO rssfeed_entry (channel_id, pubdate) VALUES (1, ?)", new Object[] { String.format("%03d", i) });
        }
        SQLiteDatabase trimmed = new RssFeedDbHelper(context).getWritableDatabase();
        Cursor cursor = trimmed.rawQuery("SELECT MIN(pubdate), COUNT(*) FROM rssfeed_entry", null);
        cursor.moveToFirst();
        assertEquals("101", cursor.getString(0));
        assertEquals(100, cursor.getInt(1));
        cursor.close();
    }

    @Test
    public void fetchesBitmapsAndGivesNullOnHttpErrors() {
        Bitmap bitmap = BitmapFetcher.fetchBitmap(base + "thumb.png");
        assertEquals(2, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
        assertNull(BitmapFetcher.fetchBitmap(base + "missing.png"));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        // Left open: closing a ParcelFileDescriptor on JDK 17 needs --add-opens java.base/java.io.
        return out.toByteArray();
    }
}
