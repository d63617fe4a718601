/*
 * Parcelable factory that rebuilds PlaylistInfo objects from a Parcel and creates typed
 * PlaylistInfo arrays when lists are unparcelled.
 */
package com.mivorio.dev86290.app271088;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistInfoCreator implements Parcelable.Creator {
    PlaylistInfoCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new PlaylistInfo(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PlaylistInfo[size];
    }
}
