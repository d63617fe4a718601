/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates typed CacheItem arrays.
 */
package com.mivorio.dev86290.app271088;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }


    @Override
    public final Object createFromParcel(Parcel source) {
        return new CacheItem(source);
    }
}
