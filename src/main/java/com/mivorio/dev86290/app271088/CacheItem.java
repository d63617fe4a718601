/*
 * A Parcelable snapshot of one cache entry. The Parcel constructor must read the four fields in
 * the order writeToParcel writes them, so adding a field changes both methods together.
 */
package com.mivorio.dev86290.app271088;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of AudioCacheMap: the play position, the path of the cached file, the
 * item's CacheState and whether the file is in the cache. Items are not changed once built;
 * CacheItemBuilder makes changed copies.
 */
public final class CacheItem implements Parcelable {
    /**
     * The platform looks this field up by the name CREATOR when it rebuilds an item from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    final int position;
    final String path;
    final CacheState state;
    final boolean cached;

    CacheItem(CacheItemBuilder builder) {
        this.position = builder.position;
        this.path = builder.path;
        this.state = builder.state;
        this.cached = builder.cached;
    }

    CacheItem(Parcel source) {
        this.position = source.readInt();
        this.path = source.readString();
        String stateName = source.readString();
        // A null state travels as a null string and comes back as null; valueOf throws if the
        // stored name is not a current constant.
        this.state = (stateName == null ? null : CacheState.valueOf(stateName));
        // The flag travels as an int: true is written as 1, and any nonzero value reads back as
        // true.
        this.cached = source.readInt() != 0;
    }

    public static CacheItem empty() {
        return new CacheItemBuilder().build();
    }

    /**
     * True while the file is in the cache (the flag that DOWNLOADED sets and a delete clears).
     */
    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        // Callers never see null: an item built without a state reports NONE.
        return state != null ? state : CacheState.NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(path);
        dest.writeString(state == null ? null : state.name());
        dest.writeInt(cached ? 1 : 0);
    }
}
