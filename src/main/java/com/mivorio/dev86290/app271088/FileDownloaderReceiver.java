/*
 * Shows the progress, cancellation and errors of a file download, but only for the episode's
 * current file, by URL. A progress broadcast writes a status text and, when the total size is
 * known, fills the download progress bar. Cancellation and errors hide that bar. Every handled
 * broadcast ends with updateDownloadMenu, so the download and cancel items follow the cache's
 * state.
 */
package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Screen that every branch updates.
     */
    final Podcast5491_Episode episode;

    public FileDownloaderReceiver(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fileUrl;

        if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.PROGRESS".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            // The empty-URL check keeps broadcasts from matching the "" that getCurrentFile()
            // returns without a playlist.
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                long bytesReceived = intent.getLongExtra("com.mivorio.dev86290.app271088.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app271088.extra.TOTAL_BYTES", 0);
                // A total of 0, the default when the extra is absent, counts as unknown: then only
                // the received size is shown and the bar keeps its last state. With 512 KB of 2
                // MB, the pair is formatted with the progress_size_format_string resource.
                if (totalBytes > 0) {
                    episode.setStatusText("Downloading " + Formats.formatSizePair(bytesReceived, totalBytes, episode.getString(R.string.progress_size_format_string)));
                    // Byte counts go through Formats.toInt because ProgressBar takes int
                    // values.
                    episode.setDownloadProgress(Formats.toInt(bytesReceived), Formats.toInt(totalBytes));
                }
                else {
                    // The format passed here gives the size with one decimal, followed by its unit
                    // string.
                    episode.setStatusText("Downloading " + Formats.formatSize(bytesReceived, "%.1f %s"));
                }
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.CANCELLED".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.hideDownloadProgress();
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app271088.FileDownloader.broadcast.ERROR".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                String errorText = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.ERROR_MESSAGE");
                // A non-empty message is shown as free text; otherwise the generic ERROR label is
                // used.
                if (errorText != null && errorText.length() > 0) {
                    episode.setStatusText("Error: " + errorText);
                }
                else {
                    episode.setStatus(CacheState.ERROR);
                }
                episode.hideDownloadProgress();
                episode.updateDownloadMenu();
            }
        }
    }

}
