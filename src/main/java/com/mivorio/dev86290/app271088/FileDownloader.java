/*
 * A started service that copies HTTP responses to files on one background thread, driven by start
 * intents that use AudioCacheService's extra keys, and reports through broadcasts. onStartCommand
 * runs on the main thread, records each new URI in transfers and queues download on the executor.
 * When a download ends, a posted Runnable removes its URI on the main thread and stops the service
 * once none remain. A CANCEL intent marks the URI's DownloadProgress stopped, and download asks
 * progress.onProgress between chunks whether to stop copying.
 */
package com.mivorio.dev86290.app271088;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a URI (FROM_URI) to a file (TO_PATH) with an HTTP GET, one transfer at a time, and
 * broadcasts DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR. A CANCEL intent stops the
 * transfer of its FROM_URI and the partial file is deleted. A failure, or an answer whose content
 * type is in UNACCEPTABLE_MIME_TYPES (text/html), is an ERROR.
 */
public class FileDownloader extends Service
{
    public static final String INTENT_ACTION_CANCEL = "com.mivorio.dev86290.app271088.FileDownloader.action.CANCEL";

    public static final String INTENT_BROADCAST_DOWNLOADING = "com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADING";
    public static final String INTENT_BROADCAST_PROGRESS = "com.mivorio.dev86290.app271088.FileDownloader.broadcast.PROGRESS";
    public static final String INTENT_BROADCAST_DOWNLOADED = "com.mivorio.dev86290.app271088.FileDownloader.broadcast.DOWNLOADED";
    public static final String INTENT_BROADCAST_CANCELLED = "com.mivorio.dev86290.app271088.FileDownloader.broadcast.CANCELLED";
    public static final String INTENT_BROADCAST_ERROR = "com.mivorio.dev86290.app271088.FileDownloader.broadcast.ERROR";

    public static final String INTENT_EXTRA_PROGRESS_BYTES = "com.mivorio.dev86290.app271088.extra.PROGRESS_BYTES";
    public static final String INTENT_EXTRA_TOTAL_BYTES = "com.mivorio.dev86290.app271088.extra.TOTAL_BYTES";

    /**
     * A single thread, so queued downloads run one after another in the order they were started.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created while the service is constructed on the main thread, so Runnables posted to it run
     * on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * The transfers started and not yet ended, by URI. Changed on the main thread only.
     */
    private final Map<String, DownloadProgress> transfers = new HashMap<String, DownloadProgress>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        final String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
        // A CANCEL for a URI that has no queued or running transfer does nothing.
        if (INTENT_ACTION_CANCEL.equals(intent.getAction())) {
            DownloadProgress progress = transfers.get(fromUri);
            if (progress != null) {
                progress.stopped = true;
            }
        } else if (fromUri != null && fromUri.length() > 0 && !transfers.containsKey(fromUri)) {
            final DownloadProgress progress = new DownloadProgress(this, fromUri);
            transfers.put(fromUri, progress);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(intent, progress);
                    // The removal is posted to the main thread because transfers is a plain
                    // HashMap that is changed only there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            transfers.remove(fromUri);
                            if (transfers.isEmpty()) {
                                // The service stops only when no other transfer remains; for
                                // example, with two downloads queued, it stops after the second
                                // one ends.
                                stopSelf();
                            }
                        }
                    });
                }
            });
        }
        // The platform neither restarts the service nor redelivers the intent after the process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Every transfer is marked stopped before shutdown. shutdown accepts no new tasks but does
        // not interrupt queued or running ones.
        for (DownloadProgress progress : transfers.values()) {
            progress.stopped = true;
        }
        executor.shutdown();
    }

    final void download(Intent intent, DownloadProgress progress) {
        String fromUri = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_TO_PATH);
        File file = new File(toPath);
        // The result starts as DOWNLOADED and carries the caller's autoplay flag. A cancel changes
        // only its action, while an error replaces the whole intent.
        Intent result = broadcast(INTENT_BROADCAST_DOWNLOADED, fromUri, toPath);
        result.putExtra(AudioCacheService.INTENT_EXTRA_AUTOPLAY, intent.getBooleanExtra(AudioCacheService.INTENT_EXTRA_AUTOPLAY, false));
        // An existing file is reported as downloaded without any network access unless OVERWRITE
        // is set.
        if (file.exists() && !intent.getBooleanExtra(AudioCacheService.INTENT_EXTRA_OVERWRITE, false)) {
            sendBroadcast(result);
            return;
        }
        sendBroadcast(broadcast(INTENT_BROADCAST_DOWNLOADING, fromUri, toPath));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            String type = connection.getContentType();
            List<String> unacceptable = intent.getStringArrayListExtra(AudioCacheService.INTENT_EXTRA_UNACCEPTABLE_MIME_TYPES);
            // For example, status 206 divides to 2 and passes, while 404 divides to 4 and becomes
            // an ERROR.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            for (int i = 0; unacceptable != null && type != null && i < unacceptable.size(); i++) {
                // This is a prefix match on the lower-cased type, so "text/html; charset=utf-8"
                // matches "text/html"; list entries must be lower case.
                if (type.toLowerCase().startsWith(unacceptable.get(i))) {
                    throw new IOException("Unacceptable content type " + type);
                }
            }
            // An unknown length (-1) is reported as 0 in the progress broadcasts.
            long total = Math.max(connection.getContentLength(), 0);
            boolean stopped;
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // Asked once before the first read, so a cancel that arrived while connecting
                    // ends the copy with an empty file, which is then deleted.
                    stopped = progress.onProgress(total);
                    byte[] buffer = new byte[8192];
                    int count;
                    while (!stopped && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        progress.onBytesRead(count);
                        stopped = progress.onProgress(total);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            if (stopped) {
                // The partial file is removed, and the prepared broadcast keeps its extras but
                // becomes CANCELLED.
                file.delete();
                result.setAction(INTENT_BROADCAST_CANCELLED);
            }
        } catch (Exception e) {
            // Any failure, including the status and content-type checks above, deletes the file
            // and reports ERROR without the autoplay extra.
            file.delete();
            result = broadcast(INTENT_BROADCAST_ERROR, fromUri, toPath);
            // getMessage can be null, so the exception's toString is used instead.
            result.putExtra(AudioCacheService.INTENT_EXTRA_ERROR_MESSAGE, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Each download ends with exactly one of DOWNLOADED, CANCELLED or ERROR.
        sendBroadcast(result);
    }

    /**
     * Broadcasts PROGRESS for fromUri; called by its DownloadProgress.
     */
    final void updateProgress(String fromUri, long bytesTotal, long bytesRead) {
        // Progress intents carry only FROM_URI, with a null TO_PATH.
        Intent intent = broadcast(INTENT_BROADCAST_PROGRESS, fromUri, null);
        intent.putExtra(INTENT_EXTRA_PROGRESS_BYTES, bytesRead);
        intent.putExtra(INTENT_EXTRA_TOTAL_BYTES, bytesTotal);
        sendBroadcast(intent);
    }

    private Intent broadcast(String action, String fromUri, String toPath) {
        final Intent intent = new Intent(action);
        // Receivers' filters must list CATEGORY_DEFAULT, because every category of an intent has
        // to appear in a filter for it to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_FROM_URI, fromUri);
        intent.putExtra(AudioCacheService.INTENT_EXTRA_TO_PATH, toPath);
        return intent;
    }
}
