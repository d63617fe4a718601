/*
 * Called with the metadata read for one AudioItem. It removes the waiting dialog and the refresh
 * indicator, copies values into the Podcast5491 screen's trackInfo fields, clears the pending task
 * and item, and shows the track info dialog. All fields are written before showDialog so the
 * dialog shows this track, and the analytics event is recorded last.
 */
package com.mivorio.dev86290.app271088;

/**
 * Fills track info from media metadata; the title and description always come from the item.
 */
final class TrackInfoMetadataCallback implements MediaMetadataListener {
    final Podcast5491 podcast;
    private final AudioItem item;

    TrackInfoMetadataCallback(Podcast5491 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataReady(MediaMetadata metadata) {
        this.podcast.removeDialog(Podcast5491.GET_TRACK_INFO_DIALOG_ID);
        this.podcast.hideRefreshIndicator();
        // The item's title is used even when the metadata carries a title of its own.
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Null metadata blanks artist, album and year instead of keeping the previous track's
        // values.
        if (metadata != null) {
            this.podcast.trackInfoArtist = metadata.getArtist();
            this.podcast.trackInfoAlbum = metadata.getAlbum();
            this.podcast.trackInfoYear = metadata.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // No stream statistics exist for this source, so the stream section is emptied.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // showDialog below fills the dialog's views from these fields (onPrepareDialog).
        this.podcast.showingTrackInfo = true;
        // Task and item are cleared once the result is shown, whether or not metadata arrived.
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(Podcast5491.TRACK_INFO_DIALOG_ID);
        Analytics.trackInternalEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
