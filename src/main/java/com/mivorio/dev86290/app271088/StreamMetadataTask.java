/*
 * Opens a stream url with ICY metadata requested, takes the name from the icy-name header and the
 * current title from the first in-band metadata block, and hands both to a MetadataListener. The
 * metadata interval comes from the icy-metaint header or, failing that, from a header block read
 * out of the response body. Cancellation is polled while reading, and the input stream is closed
 * on every path out of fetchMetadata.
 */
package com.mivorio.dev86290.app271088;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * AsyncTask which fetches stream metadata.  The resulting StreamMetadata is passed to
 * the attached listener in onPostExecute if the task is not cancelled.
 */
final class StreamMetadataTask extends AsyncTask {
    private MetadataListener listener;
    private long startTime;
    private long metadataStartTime;
    /**
     * Set when the content type is a list or document type, the in-body header scan exceeds
     * maxGapMillis, or no interval is found; I/O errors leave it false.
     */
    private boolean failed;
    private long maxGapMillis;
    private String url;

    /**
     * Construct a task with given MetadataListener and maximum gap duration
     *
     * @param metadataListener the MetadataListener to attach
     * @param maxGap the maximum time in milliseconds to spend scanning the response for its headers
     */
    public StreamMetadataTask(MetadataListener metadataListener, long maxGap) {
        this.failed = false;
        this.listener = metadataListener;
        this.maxGapMillis = maxGap;
    }

    /**
     * Retrieves the stream title and name from the metadata embedded in a shoutcast stream.
     * Returns a StreamMetadata instance containing these values.
     *
     * @param fetchParams the first element is the url of the stream
     * @return the populated StreamMetadata instance
     */
    private StreamMetadata fetchMetadata(String... fetchParams) {
        int metaInt;
        StreamMetadata streamMetadata = new StreamMetadata();
        InputStream in = null;
        try {
            int i;
            // Only the first parameter is used; storing it lets getUrl report the stream.
            this.url = fetchParams[0];
            this.startTime = System.currentTimeMillis();
            URLConnection con = new URL(this.url).openConnection();
            // Icy-MetaData: 1 asks a SHOUTcast or Icecast server to interleave metadata blocks
            // into the audio.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", "*/*");
            con.connect();
            Map<String, List<String>> icyHeaders = con.getHeaderFields();
            in = new BufferedInputStream(con.getInputStream());
            if (icyHeaders.containsKey("icy-name")) {
                streamMetadata.streamName = icyHeaders.get("icy-name").get(0);
            }
            // A non-numeric icy-metaint throws NumberFormatException, which propagates after the
            // stream is closed.
            if (icyHeaders.containsKey("icy-metaint")) {
                metaInt = Integer.parseInt(icyHeaders.get("icy-metaint").get(0));
            } else {
                // The content type is compared against every type the playlist, media list,
                // document and feed readers accept; a match is treated as not being a stream.
                List<String> contentTypes = new ArrayList((((PlaylistReader.supportedTypes.size() + MediaListReader.supportedTypes.size()) + DocumentReader.supportedTypes.size()) + FeedReader.supportedTypes.size()));
                contentTypes.addAll(PlaylistReader.supportedTypes);
                contentTypes.addAll(MediaListReader.supportedTypes);
                contentTypes.addAll(DocumentReader.supportedTypes);
                contentTypes.addAll(FeedReader.supportedTypes);
                if (ContentTypeChecker.matches(con, contentTypes)) {
                    this.failed = true;
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return streamMetadata;
                }
                // Collects body bytes as chars until the blank line "\r\n\r\n" that ends a header
                // block, or until the stream ends.
                CharRingBuffer headerBuffer = new CharRingBuffer(4096);
                long headerStartTime = System.currentTimeMillis();
                int iterations = 0;
                while (true) {
                    i = in.read();
                    if (i != -1) {
                        headerBuffer.addLast((char) i);
                        if (headerBuffer.endsWith("\r\n\r\n")) {
                            break;
                        }
                        if (isCancelled()) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return streamMetadata;
                        }
                        int nextIterations = iterations + 1;
                        // The clock is read once every 32,770 bytes. The elapsed time counts from
                        // headerStartTime and is never reset, so maxGapMillis caps the whole scan;
                        // a negative delta from a clock change also fails.
                        if (iterations > 32768) {
                            long delta = System.currentTimeMillis() - headerStartTime;
                            if (delta < 0 || delta >= this.maxGapMillis) {
                                this.failed = true;
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return streamMetadata;
                            }
                            iterations = 0;
                        } else {
                            iterations = nextIterations;
                        }
                    } else {
                        break;
                    }
                }
                // The key must follow a CRLF and match case-sensitively, and .* stops before the
                // next \r, so "\r\nicy-metaint: 16000\r\n" yields 16000.
                Matcher matcher = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(headerBuffer.toString());
                if (matcher.find()) {
                    metaInt = Integer.parseInt(matcher.group(2));
                } else {
                    metaInt = -1;
                }
            }
            if (metaInt == -1) {
                this.failed = true;
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return streamMetadata;
            }
            this.metadataStartTime = System.currentTimeMillis();
            // A block is metaInt audio bytes, then one length byte counting 16-byte units, then
            // zero-padded text. 4080 is 255 × 16, the largest block a length byte can announce.
            StringBuilder sb = new StringBuilder(4080);
            i = 0;
            // Starting at the maximum keeps the stop test below from firing before the length byte
            // arrives.
            int metadataLength = 4080;
            while (true) {
                int value = in.read();
                if (value == -1) {
                    break;
                }
                i++;
                if (i == metaInt + 1) {
                    metadataLength = value * 16;
                }
                // Only bytes after the length byte and inside the block are kept, with zero
                // padding dropped. For metaInt 16000 and a length byte of 2, bytes 16002 to 16033
                // are collected and the loop stops at 16033.
                if (i > metaInt + 1 && i <= (metaInt + 1 + metadataLength) && value != 0) {
                    sb.append((char) value);
                }
                // A length byte of 0 stops the loop at the length byte itself, so the title stays
                // empty. Partial text left by cancellation or end of stream is still parsed.
                if (i > metaInt + metadataLength) {
                    break;
                } else if (isCancelled()) {
                    break;
                }
            }
            Map<String, String> metadata = parseMetadata(sb.toString());
            if (metadata.containsKey("StreamTitle")) {
                streamMetadata.streamTitle = metadata.get("StreamTitle");
                streamMetadata.streamTitle = streamMetadata.streamTitle.trim();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return streamMetadata;
        } catch (MalformedURLException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
          return streamMetadata;
        } catch (IOException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
          return streamMetadata;
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Splits on ';' and keeps pieces shaped Key='value' with a letters-only key. "StreamTitle='A -
     * B';" maps StreamTitle to A - B; a value containing ';' is split apart, fails the pattern and
     * is left out.
     */
    private static Map<String, String> parseMetadata(String metadata) {
        String[] pairs = metadata.split(";");
        Map<String, String> parsed = new HashMap();
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int i = 0; i < pairs.length; i++) {
            Matcher matcher = p.matcher(pairs[i]);
            if (matcher.find()) {
                parsed.put(matcher.group(1), matcher.group(2));
            }
        }
        return parsed;
    }

    /**
     * Detaches the listener so onPostExecute reports nothing, though the fetch keeps running.
     */
    public final void clearListener() {
        this.listener = null;
    }

    public final String getUrl() {
        // Empty before fetchMetadata stores the url and after onCancelled.
        return this.url != null ? this.url : "";
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return fetchMetadata((String) objArr[0]);
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
        this.url = "";
        this.metadataStartTime = 0;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        StreamMetadata metadata = (StreamMetadata) obj;
        // Null metadata is reported as two empty strings; no call is made once cancelled or after
        // clearListener.
        if (!isCancelled() && this.listener != null) {
            if (metadata != null) {
                this.listener.onMetadata(metadata.streamTitle, metadata.streamName);
            } else {
                this.listener.onMetadata("", "");
            }
        }
    }
}
