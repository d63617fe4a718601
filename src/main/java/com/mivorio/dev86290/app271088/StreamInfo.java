/*
 * A mutable holder built by StreamInfoTask. The URL and live flag are fixed, while the
 * package-visible statistic fields are written directly after construction and read through the
 * final getters. Every number starts at 0 and the description at empty text, so an unfilled
 * instance reports offline.
 */
package com.mivorio.dev86290.app271088;

/**
 * A stream's URL, whether it is a live stream, and the statistics that its Shoutcast server gives
 * on its 7.html page (filled by StreamInfoTask). A status of 0 means offline.
 */
public final class StreamInfo {
    /**
     * Empty URL, not live, all zeros; because it is shared, its fields must not be written.
     */
    private static final StreamInfo EMPTY = new StreamInfo("", false);

    final String streamUrl;
    final boolean live;
    int currentListeners;
    int status;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    String description;

    public StreamInfo(String streamUrl, boolean live) {
        // A null URL is stored as empty text, so getStreamUrl never returns null.
        this.streamUrl = streamUrl != null ? streamUrl : "";
        this.live = live;
        this.description = "";
    }

    /**
     * The shared instance that stands for no stream; callers compare against it by identity.
     */
    public static StreamInfo empty() {
        return EMPTY;
    }

    public final String getStreamUrl() {
        return streamUrl;
    }

    public final boolean isLive() {
        return live;
    }

    public final boolean isOnline() {
        return status != 0;
    }

    public final int getStatus() {
        return status;
    }

    public final String getDescription() {
        return description;
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }
}
