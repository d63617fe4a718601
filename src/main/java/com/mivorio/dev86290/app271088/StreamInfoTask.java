/*
 * doInBackground runs on a worker thread and fetches the page from the given URL's host and port,
 * ignoring its path. onPostExecute then delivers the result on the main thread. Cancelling drops
 * the listener in onCancelled, so a fetch for a closed screen reaches no one.
 */
package com.mivorio.dev86290.app271088;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the statistics page (7.html) of a Shoutcast server for the stream URL given to execute,
 * and hands the StreamInfo to the listener unless the task was cancelled. The page's body is
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 * A page that can't be read or parsed gives StreamInfo.empty().
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> implements Cancelable {
    /**
     * Not final because it is cleared on cancel.
     */
    private StreamInfoListener listener;

    StreamInfoTask(StreamInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamInfo doInBackground(String... urls) {
        try {
            URL streamUrl = new URL(urls[0]);
            URLConnection con = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html").openConnection();
            // Shoutcast serves the page, rather than the stream, to a browser's user agent.
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Ten seconds each for connecting and for reading, so a silent server ends in an
            // IOException instead of a hang.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            try {
                String line;
                // Lines are joined without separators, and reading stops once at least 8192
                // characters have been collected.
                while ((line = reader.readLine()) != null && page.length() < 8192) {
                    page.append(line);
                }
            } finally {
                reader.close();
            }
            // Tags are stripped and the text is split into at most seven parts, so a title
            // containing commas stays whole in values[6]. For example,
            // <body>3,1,10,100,5,128,Song, Live</body> gives listeners 3, status 1, bitrate 128
            // and description "Song, Live".
            String[] values = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
            StreamInfo info = new StreamInfo(urls[0], true);
            info.currentListeners = Integer.parseInt(values[0].trim());
            info.status = Integer.parseInt(values[1].trim());
            info.peakListeners = Integer.parseInt(values[2].trim());
            info.maxListeners = Integer.parseInt(values[3].trim());
            info.uniqueListeners = Integer.parseInt(values[4].trim());
            info.bitrate = Integer.parseInt(values[5].trim());
            // With exactly six values the description is empty.
            info.description = values.length > 6 ? values[6].trim() : "";
            return info;
        } catch (IOException e) {
            return StreamInfo.empty();
        } catch (RuntimeException e) {
            // a page without the seven values
            return StreamInfo.empty();
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamInfo info) {
        if (!isCancelled() && listener != null) {
            listener.onStreamResolved(info);
        }
    }
}
