/*
 * Holds one feed entry's text fields and duration, all starting empty or zero, and keeps the
 * reader passed at construction.
 */
package com.mivorio.dev86290.app271088;

final class FeedItem {
    final FeedReader owner;
    String title;
    String description;
    String link;
    String enclosureUrl;
    String guid;
    String pubDate;
    int duration;

    FeedItem(FeedReader reader) {
        this.owner = reader;
        this.title = "";
        this.description = "";
        this.link = "";
        this.enclosureUrl = "";
        this.guid = "";
        this.pubDate = "";
        this.duration = 0;
    }
}
