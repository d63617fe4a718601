/*
 * An immutable track record, filled once through AudioItemBuilder and passed between the service
 * and the screens as a Parcelable. Identity rests on url alone: equality checks, the key, the URI
 * and the cache file name all come from it. The type string drives the is* checks, which decide
 * which items are downloaded and which are treated as live streams.
 */
package com.mivorio.dev86290.app271088;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist, built by AudioItemBuilder. The url is also the item's uri, key and
 * cache file name. The track type (from Podcast5491_track_types) tells podcast episodes
 * ("podcast"), live streams ("stream"), device files ("local"), assets ("asset"), restricted
 * and custom tracks apart.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    /**
     * Built from a blank builder and shared, so every empty() call returns the same instance.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String url;
    final String artist;
    final PlaylistSource sourceType;
    final String album;
    final String genre;
    final String imageUrl;
    final int duration;
    final String description;
    final String date;
    final String type;

    AudioItem(AudioItemBuilder builder) {
        title = builder.title;
        url = builder.url;
        artist = builder.artist;
        sourceType = builder.sourceType;
        album = builder.album;
        genre = builder.genre;
        imageUrl = builder.imageUrl;
        duration = builder.duration;
        description = builder.description;
        date = builder.date;
        type = builder.type;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    AudioItem(Parcel in) {
        title = in.readString();
        url = in.readString();
        artist = in.readString();
        // The enum travels as its name; valueOf throws on a name it does not know, so both sides
        // must share PlaylistSource.
        sourceType = PlaylistSource.valueOf(in.readString());
        album = in.readString();
        genre = in.readString();
        imageUrl = in.readString();
        duration = in.readInt();
        description = in.readString();
        date = in.readString();
        type = in.readString();
    }

    public void writeToParcel(Parcel out, int flags) {
        // The write order must stay in step with the Parcel constructor; a new field needs a
        // matching line in both.
        out.writeString(title);
        out.writeString(url);
        out.writeString(artist);
        // name() needs a non-null sourceType, so every item that is parcelled must have one set by
        // its builder.
        out.writeString(sourceType.name());
        out.writeString(album);
        out.writeString(genre);
        out.writeString(imageUrl);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
        out.writeString(type);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The item with every field empty; stands for "no item" where null is not wanted.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * True when both are null or both have the same url.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    boolean isSameAs(AudioItem other) {
        // Compares url only: two items with the same url but different titles count as the same.
        // This item's url must not be null.
        return other != null && url.equals(other.url);
    }

    boolean isSameItem(AudioItem other) {
        return isSameAs(other);
    }

    boolean matchesKey(String key) {
        // A key is the url, so this is the same test as isSameAs on a raw string.
        return url.equals(key);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUri() {
        // getUrl, getUri and getKey all return the same url.
        return url;
    }

    public String getKey() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getPubDate() {
        return date;
    }

    /**
     * In seconds; 0 when unknown.
     */
    public int getDuration() {
        return duration;
    }

    boolean isPodcast() {
        // The constant goes first, so a null type gives false here and in the other type checks.
        return "podcast".equals(type);
    }

    boolean isStream() {
        return "stream".equals(type);
    }

    boolean isLocal() {
        return "local".equals(type);
    }

    boolean isAsset() {
        return "asset".equals(type);
    }

    boolean isRestricted() {
        return "restricted".equals(type);
    }

    boolean isCustom() {
        return "custom".equals(type);
    }

    /**
     * Only podcast episodes are fetched into the cache.
     */
    boolean isDownloadable() {
        // Stream, local, asset, restricted and custom items are never downloaded.
        return isPodcast();
    }

    boolean requiresDownload() {
        return isPodcast();
    }

    StreamInfo getStreamInfo() {
        // The live flag comes from the type: only "stream" items are marked.
        return new StreamInfo(url, isStream());
    }

    DownloadPolicy getDownloadPolicy() {
        // The same policy for every item, whatever its type.
        return DownloadPolicy.RESUME;
    }
}
