/*
 * Finishes a track info lookup for one AudioItem. When stream info arrives it removes the loading
 * dialog and builds the title and the stream status text. It then fills the podcast's trackInfo
 * fields, marks the lookup finished and opens the track info dialog.
 */
package com.mivorio.dev86290.app271088;

final class StreamInfoCallback implements StreamInfoListener {
    final Podcast5491 podcast;
    private final AudioItem item;

    StreamInfoCallback(Podcast5491 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onStreamResolved(StreamInfo streamInfo) {
        this.podcast.removeDialog(Podcast5491.GET_TRACK_INFO_DIALOG_ID);
        this.podcast.hideRefreshIndicator();
        // A null result, or the instance returned by StreamInfo.empty(), gives a title-only result
        // with no status text.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // An empty description keeps the bare title, so no blank lines are left after it.
            if (streamInfo.getDescription().length() > 0) {
                this.podcast.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(lineSeparator).append(lineSeparator).append(streamInfo.getDescription()).toString();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // Status 0 reads offline and any other value online; for example, status 1 with 10
            // current and 8 unique listeners gives "Status: online", then "Current Listeners: 10
            // (8 unique)", followed by the peak, max and bitrate lines.
            this.podcast.trackInfoShoutcast = new StringBuilder(String.valueOf(streamInfo.getStatus() == 0 ? "Status: offline" : "Status: online")).append(lineSeparator).append("Current Listeners: ").append(streamInfo.getCurrentListeners()).append(" (").append(streamInfo.getUniqueListeners()).append(" unique)").append(lineSeparator).append("Peak Listeners: ").append(streamInfo.getPeakListeners()).append(lineSeparator).append("Max Listeners: ").append(streamInfo.getMaxListeners()).append(lineSeparator).append("Bitrate: ").append(streamInfo.getBitrate()).toString();
        }
        // Stream results carry no artist, album or year, so values left from an earlier item are
        // blanked.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // showDialog below fills the dialog's views from these fields (onPrepareDialog).
        this.podcast.showingTrackInfo = true;
        // Clearing the task marks the lookup finished, so LoadCancelListener has nothing left to
        // cancel.
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(Podcast5491.TRACK_INFO_DIALOG_ID);
        Analytics.trackInternalEvent("Podcast", "Show Track Info", "7.html");
    }
}
