/*
 * Background task that reads tags from one media path or URL with MediaMetadataRetriever and hands
 * a MediaMetadata to a listener. doInBackground takes its first parameter as the path, and
 * onPostExecute delivers the result unless the task was cancelled. onCancelled drops the listener
 * so it is not called afterwards.
 */
package com.mivorio.dev86290.app271088;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements CancellableTask {
    private MediaMetadataListener listener;

    public MetadataTask(MediaMetadataListener listener) {
        this.listener = listener;
    }

    private static MediaMetadata extractMetadata(String... args) {
        MediaMetadata result;

        // Only args[0] is read; a null or empty path skips the retriever and yields the empty
        // result.
        if (args[0] != null && args[0].length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(args[0]);
                // Artist falls back to the album-artist tag when the artist tag is absent; the
                // source path itself is stored as the stream URL.
                result = new MetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .setStreamUrl(args[0])
                        .build();
                return result;

            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            } catch(RuntimeException e) {
                 e.printStackTrace();
            } finally {
                // The finally block runs on every path out of the try, including the successful
                // return, so the retriever is released each time.
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        // Reached for an empty path or after an exception has been caught and printed.
        return MediaMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first execute argument is used, and it must be a String or the cast throws.
        return extractMetadata((String) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // With the listener gone, a result that arrives after cancellation reaches no one.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MediaMetadata metadata = (MediaMetadata) result;

        if (!isCancelled() && listener != null) {
            listener.onMetadataReady(metadata);
        }
    }
}
