/*
 * An immutable, parcelable description of a parsed playlist. The Parcel constructor reads its
 * fields in exactly the order writeToParcel writes them.
 */
package com.mivorio.dev86290.app271088;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a parsed playlist says about itself: title, logo, the base URL its entries are relative
 * to, its source type and the name it is cached as.
 */
public final class PlaylistInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();

    final String title;
    final String logo;
    final String baseUrl;
    final PlaylistSource source;
    final String cacheAs;

    PlaylistInfo(String title, String logo, String baseUrl, PlaylistSource source, String cacheAs) {
        this.title = title;
        this.logo = logo;
        this.baseUrl = baseUrl;
        this.source = source;
        this.cacheAs = cacheAs;
    }

    PlaylistInfo(Parcel in) {
        // Arguments are evaluated left to right, matching the write order: title, logo, baseUrl,
        // source, cacheAs. source is stored by enum name.
        this(in.readString(), in.readString(), in.readString(), PlaylistSource.valueOf(in.readString()), in.readString());
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(logo);
        out.writeString(baseUrl);
        // source must be non-null, since name() is called on it.
        out.writeString(source.name());
        out.writeString(cacheAs);
    }

    public int describeContents() {
        return 0;
    }
}
