/*
 * Keeps the download and playback record of each episode URI as an immutable CacheItem that is
 * replaced on every write. Each put copies the stored item into a CacheItemBuilder, changes one or
 * two fields and stores the built result. Only writes that set or reset the state notify the
 * single listener. Reads of an unknown key fall back to CacheItem.empty(). The whole map goes
 * through a Parcel as one block, via writeToParcel and the Parcel constructor.
 */
package com.mivorio.dev86290.app271088;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Map;

/**
 * The CacheStore behind AudioCacheService: a CacheItem per episode URI, kept in a Parcelable map
 * (ParcelMaps) so that AudioCacheSaver and AudioCacheLoader can write and read it. State changes
 * go to the one listener. Missing keys read as -1, "" and NONE.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    /**
     * One shared empty map; any writes to it or any listener set on it are seen by every user of
     * EMPTY.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Raw map from key to CacheItem, filled by ParcelMaps.readMap either from a parcel or, with a
     * null source, for a new map.
     */
    private final Map items;
    private CacheListener listener;

    public AudioCacheMap() {
        items = ParcelMaps.readMap(null, CacheItem.class);
    }

    AudioCacheMap(Parcel source) {
        items = ParcelMaps.readMap(source, CacheItem.class);
    }

    @Override
    public void addListener(CacheListener listener) {
        // Holds one listener only: a second call replaces the first.
        this.listener = listener;
    }

    private CacheItemBuilder edit(String key) {
        CacheItem item = (CacheItem) items.get(key);
        // Starting from a copy of the stored item keeps the fields a put does not touch; an
        // unknown key starts from a blank builder.
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    private void put(String key, CacheItemBuilder builder, boolean stateChanged) {
        items.put(key, builder.build());
        if (stateChanged && listener != null) {
            // The listener hears the key and the state the builder now holds, even when the state
            // did not change.
            listener.onStateChanged(key, builder.state);
        }
    }

    @Override
    public void putInt(String key, int value) {
        CacheItemBuilder builder = edit(key);
        builder.position = value;
        // Position only; no notification, since the state is untouched.
        put(key, builder, false);
    }

    @Override
    public void putItemWithFlags(String key, int position, CacheState state) {
        CacheItemBuilder builder = edit(key);
        builder.position = position;
        builder.state = state;
        // Always notifies, so setting the same state again still reaches the listener.
        put(key, builder, true);
    }

    @Override
    public void putItem(String key, CacheState state) {
        CacheItemBuilder builder = edit(key);
        builder.state = state;
        put(key, builder, true);
    }

    @Override
    public void putString(String key, String value) {
        CacheItemBuilder builder = edit(key);
        builder.path = value;
        put(key, builder, false);
    }

    @Override
    public void putBoolean(String key, boolean flag) {
        CacheItemBuilder builder = edit(key);
        builder.cached = flag;
        // A cleared file flag resets a downloaded entry, as deleteFile does.
        boolean reset = !flag && builder.state == CacheState.DOWNLOADED;
        if (reset) builder.state = CacheState.READY;
        // Example: false on a DOWNLOADED entry stores READY and notifies; false on any other
        // state, or true, stores only the flag silently.
        put(key, builder, reset);
    }

    @Override
    public boolean contains(String key) {
        return items.containsKey(key);
    }

    @Override
    public boolean isCached(String key) {
        return getCacheItem(key).isCached();
    }

    @Override
    public int getInt(String key) {
        // The contains check lets a missing key read as -1 rather than the position of the empty
        // item.
        return contains(key) ? getCacheItem(key).position : -1;
    }

    @Override
    public CacheItem getCacheItem(String key) {
        CacheItem item = (CacheItem) items.get(key);
        // Never null, so the getters below can read fields directly.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public CacheState getItem(String key) {
        return getCacheItem(key).getState();
    }

    @Override
    public String getString(String key) {
        return getCacheItem(key).path;
    }

    @Override
    public String getLabel(String key) {
        return getItem(key).getLabel(null);
    }

    /**
     * The path in the cache folder that the file of key is downloaded to.
     */
    @Override
    public String getUrl(String key) {
        String name = Uri.parse(key).getLastPathSegment();
        if (name == null || name.length() == 0) {
            // A URI with no path segment is named by the hex of the key's hash code instead.
            name = Integer.toHexString(key.hashCode());
        }
        return new File(getCacheFolder(), name).getPath();
    }

    @Override
    public String getCacheFolder() {
        // A fixed folder under external storage, the same for every key.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev86290.app271088/cache").getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the items; the listener is not carried over, so a map read back from a
        // parcel starts with none.
        ParcelMaps.writeMap(items, dest);
    }
}
