/*
 * Tests the image loaders and caches, the photo grid's column sizing, the pull-to-refresh
 * scroller, share-target ranking and several small utility classes, mostly one class at a time.
 * The loaders deliver on their own threads, so await polls a condition while it runs the main
 * looper, and it fails the test after about five seconds. The network is a local HttpServer on a
 * free port, which lets the image test count how many fetches reach it. The other tests call the
 * utilities directly and trace worked values through them.
 */
package com.mivorio.dev86290.app271088;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The image loaders, the photo grid, the pull-to-refresh parts, share ranking and the utilities. */
@RunWith(RobolectricTestRunner.class)
public class ImagesAndUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the condition holds (the loaders deliver from their own threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, so a condition that never holds fails after about five
        // seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // The looper is idled on every round because deliveries are posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void imageLoaderFetchesOnceThenHitsItsCacheAndDropsAFailedFetch() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 image, so width and height can be told apart when they are checked.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request is counted, the 404 ones too, so the count shows how often the loader
        // really went to the network.
        server.createContext("/", exchange -> {
            fetches.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/photo.png");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageLoader loader = ImageLoader.create();
            List<Drawable> delivered = new ArrayList<>();
            // A first load is not cached yet, so it returns null and delivers through the callback
            // later.
            assertNull(loader.load(base + "/photo.png", delivered::add));
            await(() -> delivered.size() == 1);
            assertEquals(4, ((BitmapDrawable) delivered.get(0)).getBitmap().getWidth());
            // The same URL now comes straight from the cache as the return value, with no second
            // fetch.
            Drawable hit = loader.load(base + "/photo.png", delivered::add);
            assertEquals(3, ((BitmapDrawable) hit).getBitmap().getHeight());
            assertEquals(1, fetches.get());
            // The worker takes requests in order: once the later one arrives, the failed one is done.
            List<Drawable> failed = new ArrayList<>();
            loader.load(base + "/missing.png", failed::add);
            // The query string makes a different URL, so this request is fetched again; the count
            // of 3 is photo, missing and this one.
            loader.load(base + "/photo.png?again", delivered::add);
            await(() -> delivered.size() == 2);
            assertTrue(failed.isEmpty());
            assertEquals(3, fetches.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void listScreenBarShowsItsIconFromActivityIcons() throws Exception {
        AndroidSystem system = new AndroidSystem();
        system.service(AudioCacheService.class);
        system.service(AudioService.class);
        // Only create() runs here, so the bar's launcher icon can be captured before start and
        // resume replace it.
        ActivityController<Podcast5491> controller = Robolectric.buildActivity(Podcast5491.class).create();
        View bar = controller.get().getWindow().getDecorView()
                .findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        // The icon is read by reflection from the bar's mIcon field.
        Drawable launcherIcon = ReflectionHelpers.getField(bar, "mIcon");
        controller.start().postCreate(null).resume().visible();
        system.deliver();
        await(() -> ReflectionHelpers.getField(bar, "mIcon") != launcherIcon);
        assertTrue(ReflectionHelpers.getField(bar, "mIcon") instanceof BitmapDrawable);
    }

    @Test
    public void iconLoaderCachesIconsAndDropsIdsOutsideTheArray() throws Exception {
        IconLoader loader = new IconLoader(new LruDrawableCache(app), app);
        ImageView view = new ImageView(app);
        // The tag matches the target's 7, and the loader clears it once the drawable is set.
        view.setTag(7);
        loader.load(0, new DrawableImageTarget(view, 7));
        await(() -> view.getDrawable() != null);
        assertNull(view.getTag());
        assertTrue(loader.cache.contains(0));
        // A second request is served from the cache; a stale tag or an id past the array gets nothing.
        ImageView again = new ImageView(app);
        again.setTag(8);
        loader.load(0, new DrawableImageTarget(again, 8));
        // The view's tag is now null, so this target with 7 is stale and must be ignored.
        loader.load(0, new DrawableImageTarget(view, 7));
        // Id 5 lies past the icon array, so nothing is loaded or cached for it.
        loader.load(5, new DrawableImageTarget(view, 5));
        await(() -> again.getDrawable() != null);
        // The second view gets the very bitmap held in the cache, not a copy.
        assertSame(((BitmapDrawable) loader.cache.get(0)).getBitmap(), ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertFalse(loader.cache.contains(5));
    }

    @Test
    public void bitmapLruCacheSizesInKilobytesAndScalesHugeBitmaps() {
        // A shared instance, so sizes are checked relative to what is already in it.
        BitmapLruCache lru = BitmapLruCache.getInstance();
        ImageCache cache = lru;
        int before = lru.size();
        Bitmap small = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // 64 × 64 × 4 bytes is 16384 bytes, that is 16 KB.
        cache.putBitmap("small", small);
        assertSame(small, cache.getBitmap("small"));
        assertEquals(before + 16, lru.size());
        cache.putBitmap("huge", Bitmap.createBitmap(2048, 16, Bitmap.Config.ARGB_8888));
        // The longer side becomes 1024, and the shape is kept.
        assertEquals(1024, cache.getBitmap("huge").getWidth());
        assertEquals(8, cache.getBitmap("huge").getHeight());
        // The scaled 1024 × 8 bitmap counts 1024 × 8 × 4 = 32768 bytes, that is 32 KB, on top of
        // the earlier 16.
        assertEquals(before + 16 + 32, lru.size());
        // A null bitmap stores nothing that can later be read back.
        cache.putBitmap("none", null);
        assertNull(cache.getBitmap("none"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void photoGridColumnsFollowTheGridWidth() {
        Intent intent = new Intent(app, Flickr3460.class).putExtra("urls", new String[] {"file:/none.png"});
        Flickr3460 screen = Robolectric.buildActivity(Flickr3460.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // 360 dp at xhdpi is 720 pixels.
        assertEquals(720, grid.getWidth());
        // (720 - 16 spacing) / 4 = 176, so four columns, each then a quarter of the whole width.
        assertEquals(4, grid.getNumColumns());
        // 720 / 4 = 180 pixels per column.
        assertEquals(180, screen.columnWidth);
        assertEquals(180, grid.getRequestedColumnWidth());
        assertSame(screen.adapter, grid.getAdapter());
        // An item's height equals the column width, so the cells are square.
        assertEquals(180, grid.getAdapter().getView(0, null, grid).getLayoutParams().height);
    }

    @Test
    public void pullToRefreshHeaderScrollsSmoothlyAndTheListHandsOnItsEmptyView() throws Exception {
        PullToRefreshListView pull = new PullToRefreshListView(app, null);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PullToRefreshSmoothScroller(pull, handler, 0, -100));
        // The scroller times itself on the wall clock: each step sleeps a frame and runs the looper.
        Set<Integer> seen = new HashSet<>();
        // At most 100 frames of about 16 ms each.
        for (int i = 0; i < 100 && pull.getScrollY() != -100; i++) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            seen.add(pull.getScrollY());
        }
        assertEquals(-100, pull.getScrollY());
        // More than two distinct positions means the header moved in steps and did not jump.
        assertTrue(seen.size() > 2);
        PullToRefreshSmoothScroller stopped = new PullToRefreshSmoothScroller(pull, handler, -100, 0);
        handler.post(stopped);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroller has already run once; after stop() the further frames must not move the
        // header away from -100.
        stopped.stop();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(-100, pull.getScrollY());

        // The list is the pull view's first child, and setEmptyView on it must keep the given
        // view.
        ListView list = (ListView) pull.getChildAt(0);
        View empty = new View(app);
        list.setEmptyView(empty);
        assertSame(empty, list.getEmptyView());
    }

    /**
     * Only the package name is filled in, because that is all the ranking is checked against.
     */
    private static ScoredResolveInfo candidate(ResolverRanking owner, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new ScoredResolveInfo(owner, info);
    }

    @Test
    public void shareTargetsAreRankedByDecayedUsage() {
        ResolverRanking owner = new ResolverRanking();
        ScoredResolveInfo mail = candidate(owner, "com.mail"), chat = candidate(owner, "com.chat"), other = candidate(owner, "com.other");
        List<ScoredResolveInfo> candidates = new ArrayList<>(Arrays.asList(other, mail, chat));
        List<ActivityUsageRecord> history = Arrays.asList(new ActivityUsageRecord("com.mail/.Send", 1, 1f),
                new ActivityUsageRecord("com.chat/.Share", 2, 1f), new ActivityUsageRecord("com.chat/.Share", 3, 1f),
                new ActivityUsageRecord("com.gone/.Old", 4, 5f));
        Ranker ranker = new ResolveRanker(owner);
        // Applying the scores twice gives the same order and weights, so a second call recomputes
        // them and does not add to the first.
        for (int call = 0; call < 2; call++) {
            ranker.applyScores(candidates, history);
            assertEquals(Arrays.asList(chat, mail, other), candidates);
            // 1.95 is 1 + 0.95 and mail's 0.9025 is 0.95 squared, which fits a factor of 0.95 for
            // each step of age.
            assertEquals(1.95f, chat.weight, 1e-6f);
            assertEquals(0.9025f, mail.weight, 1e-6f);
            assertEquals(0f, other.weight, 0f);
        }
    }

    @Test
    public void charRingBufferKeepsTheLatestCharsAtBothEnds() {
        CharRingBuffer buffer = new CharRingBuffer(5);
        // Asked for 5, the buffer holds 8.
        assertEquals(8, buffer.remaining());
        for (char c : "<html>\r\n\r\n".toCharArray()) buffer.addLast(c);
        // Ten chars go in, so the two oldest, '<' and 'h', are dropped.
        assertEquals("tml>\r\n\r\n", buffer.toString());
        assertTrue(buffer.endsWith("\r\n\r\n"));
        assertFalse(buffer.endsWith("x\r\n\r\n"));
        // A suffix longer than the buffer can hold is never matched.
        assertFalse(buffer.endsWith("123456789"));
        buffer.addFirst('h');
        // On a full buffer, addFirst drops the last char.
        assertEquals("html>\r\n\r", buffer.toString());
        assertEquals('h', buffer.removeFirst());
        assertEquals('t', buffer.peekFirst());
        assertEquals('\r', buffer.peekLast());
        assertEquals(1, buffer.remaining());
        CharRingBuffer empty = new CharRingBuffer(1);
        // peekLast on an empty buffer returns char 0 instead of throwing.
        assertEquals(0, empty.peekLast());
        try {
            empty.removeFirst();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    public void formatsWriteDurationsPercentagesAndSizes() {
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("1:02:05", Formats.formatDuration(3725));
        // 125999 ms is cut down to 125 s, that is 2:05, not rounded up.
        assertEquals("2:05", Formats.formatDurationMillis(125999));
        // A negative duration is shown as zero.
        assertEquals("0:00", Formats.formatDuration(-5));
        assertEquals("33%", Formats.formatPercent(1, 3));
        assertEquals("1.5 KB", Formats.formatSize(1536, "%.1f %s"));
        assertEquals("<unknown> bytes", Formats.formatSize(0, "%.1f %s"));
        // Both values use the unit of the larger one: 512 bytes becomes 0.5 KB next to 1.5 KB.
        assertEquals("0.5 of 1.5 KB", Formats.formatSizePair(512, 1536, "%.1f of %.1f %s"));
        assertEquals(-5, Formats.toInt(-5L));
        try {
            // 2^31 is one past Integer.MAX_VALUE, so it is rejected.
            Formats.toInt(1L << 31);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void hashCodesAndEqualityCompareByContent() {
        // Arrays are hashed by their contents, so two separate int arrays with the same values
        // give the same hash.
        assertEquals(HashCodes.combineHash(17, new Object[] {"a", new int[] {1, 2}, null}),
                HashCodes.combineHash(17, new Object[] {"a", new int[] {1, 2}, null}));
        // Traced: start at 17, multiply by 37 and add "a"'s hash, then multiply by 37 and add 0
        // for the null.
        assertEquals((17 * 37 + "a".hashCode()) * 37, HashCodes.combineHash(17, new Object[] {"a", null}));
        // An empty array leaves the seed as it is.
        assertEquals(17, HashCodes.combineHash(17, new String[0]));
        assertTrue(Equality.isEqual(null, null));
        assertFalse(Equality.isEqual(null, "a"));
        assertTrue(Equality.isEqual(new String("a"), "a"));
        assertTrue(Equality.isEqualLong(3L, 3L));
    }

    @Test
    public void fileUtilsResolveAndReadFiles() throws Exception {
        // A relative name is resolved against the directory of the list file.
        assertEquals("/sdcard/casts/ep1.mp3", FileUtils.resolvePath("ep1.mp3", "/sdcard/casts/list.m3u"));
        // A path that already has a scheme is returned unchanged, whatever its case.
        assertEquals("FILE:///x.mp3", FileUtils.resolvePath("FILE:///x.mp3", null));
        assertEquals("", FileUtils.resolvePath("ep1.mp3", "/list.m3u"));
        // The separator is appended only when it is missing.
        assertEquals("/a/", FileUtils.withTrailingSeparator("/a"));
        assertEquals("/a/", FileUtils.withTrailingSeparator("/a/"));
        File file = File.createTempFile("episode", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        assertTrue(FileUtils.fileExists("file://" + file.getPath()));
        assertFalse(FileUtils.fileExists(file.getPath() + ".gone"));
        assertEquals(20000, FileUtils.readFileLimited(file.getPath(), 0).available());
        assertEquals(8192, FileUtils.readFileLimited(file.getPath(), 100).available());
        // A null path yields null, not an exception.
        assertNull(FileUtils.readFileLimited(null, 0));
        file.delete();
        // Robolectric's default external storage state is not mounted.
        assertFalse(FileUtils.isExternalStorageMounted());
    }

    @Test
    public void parcelMapsRoundTripAMapOfParcelables() {
        Map<String, ComponentName> map = new HashMap<>();
        map.put("one", new ComponentName("com.a", "com.a.One"));
        map.put("two", new ComponentName("com.b", "com.b.Two"));
        Parcel parcel = Parcel.obtain();
        ParcelMaps.writeMap(map, parcel);
        // A null map is still written, and reads back as empty.
        ParcelMaps.writeMap(null, parcel);
        parcel.setDataPosition(0);
        assertEquals(map, ParcelMaps.readMap(parcel, ComponentName.class));
        assertTrue(ParcelMaps.readMap(parcel, ComponentName.class).isEmpty());
        // A null parcel reads as an empty map.
        assertTrue(ParcelMaps.readMap(null, ComponentName.class).isEmpty());
        parcel.recycle();
    }
}
