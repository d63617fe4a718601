/*
 * Fallback for a failed track info lookup. It removes the loading dialog, ends the lookup, and
 * fills the trackInfo fields from the item alone, leaving artist, album, year and stream status
 * blank. It then opens the track info dialog and logs an error event.
 */
package com.mivorio.dev86290.app271088;

final class TrackInfoErrorRunnable implements Runnable {
    final Podcast5491 podcast;
    private final AudioItem item;

    TrackInfoErrorRunnable(Podcast5491 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast5491.GET_TRACK_INFO_DIALOG_ID);
        this.podcast.hideRefreshIndicator();
        // Ending the lookup before the dialog opens leaves the cancel listener nothing to abort.
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // showDialog below fills the dialog's views from these fields (onPrepareDialog).
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(Podcast5491.TRACK_INFO_DIALOG_ID);
        Analytics.trackInternalEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
