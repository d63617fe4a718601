/*
 * Mutable builder for AudioItem. It starts either from defaults (empty strings, zero duration, URI
 * source) or from a copy of every field of an existing item. Callers then set fields directly, and
 * build() passes the builder to the AudioItem constructor. This is how a changed copy of an item
 * is made, such as one with a new URL.
 */
package com.mivorio.dev86290.app271088;

public final class AudioItemBuilder {
    /*
        Member vars
     */
    String title;
    String url;
    String artist;
    PlaylistSource sourceType;
    String album;
    String genre;
    String imageUrl;
    int duration;
    String description;
    String date;
    String type;

    /*
        Constructors
     */
    public AudioItemBuilder() {
        title = "";
        url = "";
        artist = "";
        sourceType = PlaylistSource.URI;
        album = "";
        genre = "";
        imageUrl = "";
        duration = 0;
        description = "";
        date = "";
        type = "";
    }

    /**
     * item must not be null; a null item throws NullPointerException on the first field read.
     */
    public AudioItemBuilder(AudioItem item) {
        this.title = item.title;
        this.url = item.url;
        this.artist = item.artist;
        this.sourceType = item.sourceType;
        this.album = item.album;
        this.genre = item.genre;
        this.imageUrl = item.imageUrl;
        this.duration = item.duration;
        this.description = item.description;
        this.date = item.date;
        this.type = item.type;
    }


    /*
        Build
     */
    public final AudioItem build() {
        return new AudioItem(this);
    }
}
