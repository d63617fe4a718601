/*
 * Exercises the RSS side of the app: RSSFeedProvider through a ContentResolver, trimming by
 * RssFeedDbHelper, pages and link routing in RSSClassicContentActivity, EntryCursorAdapter rows,
 * DateParser, HtmlEntityReader and ContentTypeChecker. Before each test, setUp registers the
 * provider under its authority and starts an HttpServer on loopback, and tearDown stops it. The
 * server returns the PNG thumbnail when there is no query and otherwise a one-byte body whose
 * content type is the query. entry() builds title and pubdate values, and ago() formats a date
 * relative to now, so the relative-date text can be checked.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/**
 * The feed provider and its helper, the entry pages and their links, entry rows with thumbnails
 * fetched from 127.0.0.1, feed dates, HTML entities and the content types that are no streams.
 */
@RunWith(RobolectricTestRunner.class)
public class RssPartsTest {
    /**
     * Thumbnail body the server returns for a request without a query; flag 0 is Base64.DEFAULT.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==", 0);
    private final Context context = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Registers the provider under its authority so the resolver routes the contract URIs to
        // it.
        Robolectric.setupContentProvider(RSSFeedProvider.class, "com.mivorio.dev86290.app271088.provider.RSSFeed");
        resolver = context.getContentResolver();
        // Port 0 lets the system choose a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // /thumb.png is the image; /typed?T answers with content type T.
            String query = exchange.getRequestURI().getQuery();
            // getQuery() returns the decoded query, so "typed?Text/HTML;%20charset=UTF-8" answers
            // with the type "Text/HTML; charset=UTF-8".
            byte[] body = (query == null) ? PNG : new byte[] { 1 };
            exchange.getResponseHeaders().set("Content-Type", (query == null) ? "image/png" : query);
            // The content length is sent as the exact body length, so the client reads a complete
            // body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built from the port actually bound, since port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void providerStoresEntriesAndItsHelperTrimsOldOnes() throws Exception {
        ContentValues channel = new ContentValues();
        channel.put("title", "Feed");
        // The id comes from the URI that insert returns.
        long channelId = ContentUris.parseId(resolver.insert(ChannelsContract.channelsUri, channel));
        // Inserting the same channel again returns null, so a duplicate gets no row.
        assertNull(resolver.insert(ChannelsContract.channelsUri, channel));
        // A real file stands in as entry 0's thumbnail so its deletion can be checked after
        // trimming.
        File oldThumb = File.createTempFile("thumb", ".png");
        ContentValues[] entries = new ContentValues[201];
        for (int i = 0; i < entries.length; i++) {
            // Zero-padded pubdates ("000" to "200") sort as text in numeric order, which the
            // MIN(pubdate) check below depends on.
            entries[i] = entry("Episode " + i, String.format("%03d", i));
            entries[i].put("channel_id", channelId);
        }
        entries[0].put("_data", oldThumb.getPath());
        // bulkInsert returns the number of rows inserted, here all 201.
        assertEquals(201, resolver.bulkInsert(EntriesContract.entriesUri, entries));
        // Row ids start at 1, so id 2 is the second entry inserted, "Episode 1".
        Cursor cursor = resolver.query(ContentUris.withAppendedId(EntriesContract.entriesUri, 2), new String[] { "title" }, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Episode 1", cursor.getString(0));
        cursor.close();

        // Over 200 entries, a new helper keeps the newest 100 and deletes the files of the rest;
        // the others have a NULL _data.
        new RssFeedDbHelper(context).close();
        // The list URI accepts aggregate columns in the projection, which gives the oldest kept
        // pubdate and the row count in one row.
        cursor = resolver.query(EntriesContract.entriesListUri, new String[] { "MIN(pubdate)", "COUNT(*)" }, null, null, null);
        cursor.moveToFirst();
        assertEquals("101", cursor.getString(0));
        assertEquals(100, cursor.getInt(1));
        cursor.close();
        assertFalse(oldThumb.exists());
    }

    @Test
    public void contentScreenOpensOnAnEntryAndPagesThroughTheEntries() {
        // The title's "&amp;" is shown decoded, and 180000 ms is shown as "3 minutes ago".
        ContentValues first = entry("First &amp; best", ago(180000));
        first.put("description", "<p>Hello</p>");
        resolver.insert(EntriesContract.entriesUri, first);
        // A null pubdate gives an empty date line; when content and summary are both set, the page
        // shows content, and the link becomes the page's base URL.
        ContentValues second = entry("Second", null);
        second.put("content", "<p>Two</p>");
        second.put("summary", "Summary");
        second.put("link", "http://example.com/2/");
        resolver.insert(EntriesContract.entriesUri, second);
        // The "position" extra picks the page the pager opens on; position 1 shows the second
        // entry.
        RSSClassicContentActivity activity = Robolectric.buildActivity(RSSClassicContentActivity.class,
                new Intent(context, RSSClassicContentActivity.class).putExtra("position", 1)).setup().get();
        // Runs posted work so the pager's fragments create their views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(page(activity), "Second", "", "<p>Two</p>", "http://example.com/2/");

        ((ViewPager) activity.findViewById(R.id.rss_pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first entry has no link, so its page loads with a null base URL.
        assertPage(page(activity), "First & best", "3 minutes ago", "<p>Hello</p>", null);
    }

    @Test
    public void contentLinksGoToTheirAppsOrLoadInPlace() {
        resolver.insert(EntriesContract.entriesUri, entry("Entry", null));
        RSSClassicContentActivity activity = Robolectric.buildActivity(RSSClassicContentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) page(activity).findViewById(R.id.rss_webview);
        // The client is taken from the shadow so URL decisions can be tested without loading
        // anything.
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning true means the WebView does not load the URL itself; tel: becomes an
        // ACTION_DIAL intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:123", intent.getDataString());
        // mailto:, geo: and market: each open an ACTION_VIEW intent carrying the same URL.
        for (String url : new String[] { "mailto:a@example.com", "geo:1,2", "market://details?id=x" }) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }

        // A tapped link opens in the browser (UrlLauncher); a tapped asset and a redirect stay here.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/a"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/a"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/a", intent.getDataString());
        // An asset URL is loaded into this WebView, with no activity started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/a.html"));
        assertEquals("file:///android_asset/a.html", shadowOf(webView).getLastLoadedUrl());
        // An UNKNOWN_TYPE hit test with no extra marks the URL as a redirect, so it is loaded in
        // place.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/b"));
        assertEquals("http://example.com/b", shadowOf(webView).getLastLoadedUrl());
        // getNextStartedActivity consumes each intent, so null shows that neither the asset nor
        // the redirect started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void entryRowsShowTitleSummaryRelativeDateAndThumbnail() {
        // 90000 ms is a minute and a half, shown as "1 minute ago"; the summary's leading
        // whitespace is trimmed before display.
        ContentValues fetched = entry("A &amp; B", ago(90000));
        fetched.put("summary", " \nSummary");
        fetched.put("thumb", base + "thumb.png");
        resolver.insert(EntriesContract.entriesUri, fetched);
        // 9000000 ms is two and a half hours, shown as "2 hours ago"; a summary equal to the title
        // hides the description, and with no thumb the default drawable is shown.
        ContentValues plain = entry("Same", ago(9000000));
        plain.put("summary", "Same");
        resolver.insert(EntriesContract.entriesUri, plain);
        Cursor cursor = resolver.query(EntriesContract.entriesUri, null, null, null, null);
        EntryCursorAdapter adapter = new EntryCursorAdapter(context, cursor, null, R.layout.rss_entry_row, (byte) 1);
        // Runs AsyncTask background work on the calling thread, so the thumbnail fetch finishes
        // inside bindRow and idle() then runs the results posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        EntryViewHolder row = bindRow(adapter, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A & B", row.titleView.getText().toString());
        assertEquals("Summary", row.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, row.descriptionView.getVisibility());
        assertEquals("1 minute ago", row.dateView.getText().toString());
        assertNotNull(((BitmapDrawable) row.thumbnailView.getDrawable()).getBitmap());
        // The provider fetched the thumbnail for the entry's NULL _data and recorded its file.
        Cursor data = resolver.query(ContentUris.withAppendedId(EntriesContract.entriesUri, 1), new String[] { "_data" }, null, null, null);
        data.moveToFirst();
        assertTrue(new File(data.getString(0)).exists());
        data.close();

        row = bindRow(adapter, 1);
        assertEquals(View.GONE, row.descriptionView.getVisibility());
        assertEquals("2 hours ago", row.dateView.getText().toString());
        assertEquals(R.drawable.rss_feed_default, shadowOf(row.thumbnailView.getDrawable()).getCreatedFromResId());
        cursor.close();
    }

    @Test
    public void parsesRssAndIsoDatesAndRejectsOthers() {
        // All four inputs name the same instant: -0400 at 20:00:01 and +02:00 at 02:00:01 both
        // equal 00:00:01 GMT.
        assertEquals(1031356801000L, DateParser.parse("Sat, 07 Sep 2002 00:00:01 GMT").getTime());
        assertEquals(1031356801000L, DateParser.parse("Fri, 06 Sep 2002 20:00:01 -0400").getTime());
        // The result carries no fractional part, even though the input has .250 seconds.
        assertEquals(1031356801000L, DateParser.parseDate("2002-09-07T00:00:01.250Z").getTime());
        assertEquals(1031356801000L, DateParser.parse("2002-09-07T02:00:01+02:00").getTime());
        // Text that is not one of these date forms, a valid date with trailing text, and null all
        // give null.
        assertNull(DateParser.parse("yesterday"));
        assertNull(DateParser.parse("2002-09-07 garbage"));
        assertNull(DateParser.parse(null));
    }

    @Test
    public void entityReaderDecodesEntitiesAndPassesMalformedText() throws Exception {
        // Decodes named, decimal and hex (x or X) references; unknown names, a lone "&", "&#;",
        // "&#xZ1;", code point 1114112 (above U+10FFFF) and "&lt" without ";" pass through
        // unchanged.
        HtmlEntityReader reader = new HtmlEntityReader(new StringReader("a &amp; b&lt;&#65;&#x42;&#X43; &bogus; & &&gt; &#;&#xZ1; &#1114112; &lt"));
        StringBuilder text = new StringBuilder();
        // A five-char buffer makes entities cross read() calls, so the reader must keep partial
        // input between calls.
        char[] buffer = new char[5];
        // Reads until read() returns -1 at end of input.
        for (int n; (n = reader.read(buffer, 0, buffer.length)) != -1;) {
            text.append(buffer, 0, n);
        }
        assertEquals("a & b<ABC &bogus; & &> &#;&#xZ1; &#1114112; &lt", text.toString());
    }

    @Test
    public void contentTypesTellStreamsFromPlaylistsFeedsAndPages() throws Exception {
        // The types that StreamMetadataTask treats as no stream.
        List<String> types = new ArrayList<String>(PlaylistReader.supportedTypes);
        types.addAll(MediaListReader.supportedTypes);
        types.addAll(DocumentReader.supportedTypes);
        types.addAll(FeedReader.supportedTypes);
        // audio/mpeg is in none of the four readers' lists, so the URL counts as a stream.
        assertFalse(ContentTypeChecker.matches(new URL(base + "typed?audio/mpeg").openConnection(), types));
        assertTrue(ContentTypeChecker.matches(new URL(base + "typed?audio/x-scpls").openConnection(), types));
        assertTrue(ContentTypeChecker.matches(new URL(base + "typed?video/x-ms-asf").openConnection(), types));
        // Matches despite the mixed case and the charset parameter.
        assertTrue(ContentTypeChecker.matches(new URL(base + "typed?Text/HTML;%20charset=UTF-8").openConnection(), types));
        assertTrue(ContentTypeChecker.matches(new URL(base + "typed?application/rss+xml").openConnection(), types));
    }

    private static ContentValues entry(String title, String pubDate) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("pubdate", pubDate);
        return values;
    }

    private static String ago(long millis) {
        // Locale.US keeps day and month names in English, in the RFC 822 form the feed dates use.
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(System.currentTimeMillis() - millis));
    }

    private static View page(RSSClassicContentActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.rss_pager);
        // Asks the pager's adapter for the fragment at the current position and returns that
        // fragment's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void assertPage(View page, String title, String date, String content, String link) {
        assertEquals(title, ((TextView) page.findViewById(R.id.rss_title)).getText().toString());
        assertEquals(date, ((TextView) page.findViewById(R.id.rss_date)).getText().toString());
        // The page's WebView content is checked through the last loadDataWithBaseURL call: data is
        // the content and baseUrl is the link.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) page.findViewById(R.id.rss_webview)).getLastLoadDataWithBaseURL();
        assertEquals(content, loaded.data);
        assertEquals(link, loaded.baseUrl);
    }

    // The list's own path: getView builds the row from the layout (newView), then binds it.
    private static EntryViewHolder bindRow(EntryCursorAdapter adapter, int position) {
        // A null convertView makes getView create the row and then bind it; the row's tag is its
        // EntryViewHolder.
        return (EntryViewHolder) adapter.getView(position, null, null).getTag();
    }
}
