/*
 * Routes broadcasts from the audio cache service to the episode screen it was built with, and
 * keeps that screen's status line, download menu and cache entries in step. Every action except
 * LOADED acts only when the broadcast's URL is non-empty and equals the episode's
 * getCurrentFile(). LOADED refreshes the menus once the cache file named in the broadcast is the
 * same file the episode saves in onStop. A finished or already cached download either starts
 * playback or marks the file DOWNLOADED. The episode registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev86290.app271088;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views, services and cache every branch updates; all its calls go through
     * package-visible methods of the episode.
     */
    final Podcast5491_Episode episode;

    public AudioCacheServiceReceiver(Podcast5491_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fileUrl;
        CacheState status;

        if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFilename = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FILENAME");
            // Only the episode's own cache file counts; a LOADED broadcast for any other file
            // name, or without a name, is ignored.
            if (cacheFilename != null && cacheFilename.equals("Podcast5491_cache.dat")) {
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            // The length check matters because getCurrentFile() returns "" with no playlist, so an
            // empty URL must not match it.
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev86290.app271088.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                // The progress bar is hidden first, because the download it tracked is complete.
                episode.hideDownloadProgress();
                episode.updateDownloadMenu();
                // A missing AUTOPLAY extra reads as false, so the file is only marked downloaded.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app271088.extra.AUTOPLAY", false);
                if (autoplay) {
                    Intent playIntent = new Intent("com.mivorio.dev86290.app271088.audio.action.PLAY");
                    // The status line and the cache entry both become PLAYING before the PLAY
                    // intent goes out.
                    episode.setStatus(CacheState.PLAYING);
                    episode.updateCacheStatus(fileUrl, CacheState.PLAYING);
                    playIntent.putExtra("com.mivorio.dev86290.app271088.extra.TRACK_INDEX", episode.trackIndex);
                    // PLAYER_TYPE 2 is the value AudioServiceReceiver requires before it applies
                    // state broadcasts to this screen.
                    playIntent.putExtra("com.mivorio.dev86290.app271088.extra.PLAYER_TYPE", 2);
                    episode.startAudio(playIntent);
                } else {
                    episode.setStatus(CacheState.DOWNLOADED);
                    episode.updateCacheStatus(fileUrl, CacheState.DOWNLOADED);
                }
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.DELETED".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                // The deleted text shows at once; the PlaybackStateUpdater built with this
                // receiver runs 4500 ms later on the episode's handler.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.uiHandler != null) {
                    episode.uiHandler.postDelayed(new PlaybackStateUpdater(this), 4500);
                }
                // The episode activity serves as the Toast's context.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.CANCELLED".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.updateDownloadMenu();
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Unlike the other branches, this one reads the URL from the FILE extra, not FROM_URI.
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FILE");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                String statusString = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.STATUS");
                if (statusString != null) {
                    try {
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // CacheState constant; such a status is dropped and the screen stays as it
                        // was.
                        status = CacheState.valueOf(statusString);
                    } catch (IllegalArgumentException e) {
                        status = null;
                    }
                    if (status != null) {
                        episode.setStatus(status);
                        episode.updateDownloadMenu();
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app271088.AudioCache.broadcast.ERROR".equals(action)) {
            fileUrl = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.FROM_URI");
            if (fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(episode.getCurrentFile())) {
                String errorText = intent.getStringExtra("com.mivorio.dev86290.app271088.extra.ERROR_MESSAGE");
                // A non-empty message is shown as free text; otherwise the generic ERROR label is
                // used. Unlike FileDownloaderReceiver, this branch leaves the download progress
                // bar as it is.
                if (errorText != null && errorText.length() > 0) {
                    episode.setStatusText("Error: " + errorText);
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                episode.updateDownloadMenu();
            }
        }
    }

}
