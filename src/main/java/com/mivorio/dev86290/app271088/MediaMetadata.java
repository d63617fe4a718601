/*
 * An immutable holder of a track's artist, album, year and stream URL. Each field is copied from a
 * MetadataBuilder when the object is constructed.
 */
package com.mivorio.dev86290.app271088;

/**
 * A track's tags, built by MetadataBuilder. empty() is one shared instance, so callers may compare
 * with it by identity.
 */
public final class MediaMetadata {
    /**
     * This instance is built once, when the class loads, from a builder with nothing set, so its
     * fields hold the builder's defaults. empty() returns this same object on every call.
     */
    private static final MediaMetadata EMPTY = new MetadataBuilder().build();

    private final String artist;
    private final String album;
    private final String year;
    private final String streamUrl;

    /**
     * The constructor is package-private, so instances come only from the builder. Changing the
     * builder later does not alter an instance already built.
     */
    MediaMetadata(MetadataBuilder builder) {
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        streamUrl = builder.streamUrl;
    }

    public static MediaMetadata empty() {
        return EMPTY;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
