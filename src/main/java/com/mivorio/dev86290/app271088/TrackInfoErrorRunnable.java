package com.mivorio.dev86290.app271088;

/**
 * Error path: shows the track-info dialog with only the item's title and description, every
 * metadata field blanked.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Podcast5491 podcast;
    private final AudioItem item;

    TrackInfoErrorRunnable(Podcast5491 podcast5491, AudioItem audioItem) {
        this.podcast = podcast5491;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast5491.hideRefreshIndicator(this.podcast);
        Podcast5491.clearTrackInfo(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast5491.updateTrackInfoViews(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        Analytics.trackInternalEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
