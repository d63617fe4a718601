/*
 * Mutable builder that collects a track's text metadata and passes itself to the MediaMetadata
 * constructor on build. Each field starts as an empty string and each setter turns null into an
 * empty string, so no field is ever null. Every setter returns this, so calls can be chained.
 */
package com.mivorio.dev86290.app271088;

public final class MetadataBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;
    String streamUrl;

    public MetadataBuilder() {
        title = "";
        artist = "";
        album = "";
        year = "";
        duration = "";
        genre = "";
        streamUrl = "";
    }

    public final MediaMetadata build() {
        return new MediaMetadata(this);
    }

    public final MetadataBuilder setTitle(String value) {
        title = (value == null ? "" : value);
        return this;
    }

    public final MetadataBuilder setArtist(String value) {
        artist = (value == null ? "" : value);
        return this;
    }

    public final MetadataBuilder setAlbum(String value) {
        album = (value == null ? "" : value);
        return this;
    }

    public final MetadataBuilder setYear(String value) {
        year = (value == null ? "" : value);
        return this;
    }

    /**
     * The duration is stored as text exactly as given and is not parsed.
     */
    public final MetadataBuilder setDuration(String value) {
        duration = (value == null ? "" : value);
        return this;
    }

    public final MetadataBuilder setGenre(String value) {
        genre = (value == null ? "" : value);
        return this;
    }

    public final MetadataBuilder setStreamUrl(String value) {
        streamUrl = (value == null ? "" : value);
        return this;
    }
}
