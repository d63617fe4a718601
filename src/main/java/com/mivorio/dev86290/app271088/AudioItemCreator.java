/*
 * Parcelable creator that rebuilds an AudioItem from a Parcel and allocates typed AudioItem
 * arrays.
 */
package com.mivorio.dev86290.app271088;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }


    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source);
    }
}
