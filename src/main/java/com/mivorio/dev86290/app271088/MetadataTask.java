package com.mivorio.dev86290.app271088;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements CancellableTask {
    private MetadataListener2 listener;

    public MetadataTask(MetadataListener2 listener) {
        this.listener = listener;
    }

    /**
     * args[0] is the media path. A null or empty path, or a failure while reading, gives
     * MediaMetadata.empty().
     */
    private static MediaMetadata extractMetadata(String... args) {
        MediaMetadata result;

        if (args[0] != null && args[0].length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(args[0]);
                // If the first artist key is null, the artist falls back to the second key.
                result = new MetadataBuilder().setTitle(retriever.extractMetadata(7))
                        .setArtist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13))
                        .setAlbum(retriever.extractMetadata(1))
                        .setYear(retriever.extractMetadata(8))
                        .setDuration(retriever.extractMetadata(9))
                        .setGenre(retriever.extractMetadata(6))
                        .setStreamUrl(args[0])
                        .build();
                return result;

            } catch(IllegalArgumentException e) {
                e.printStackTrace();
            } catch(RuntimeException e) {
                 e.printStackTrace();
            } finally {
                // Runs on the success return as well, so the retriever is always released.
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        return MediaMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] po) {
        return extractMetadata((String) po[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object res) {
        MediaMetadata md = (MediaMetadata) res;

        if (!isCancelled() && listener != null) {
            listener.onMetadataReady(md);
        }
    }
}
