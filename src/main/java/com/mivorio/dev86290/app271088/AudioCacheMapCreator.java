/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and allocates typed arrays
 * of them.
 */
package com.mivorio.dev86290.app271088;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return new AudioCacheMap(source);
	}

	@Override
	public Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
