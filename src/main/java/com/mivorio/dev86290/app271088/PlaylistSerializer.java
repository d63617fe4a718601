/*
 * Saves a Playlist to a stream as one UTF-8 JSON object and rebuilds one from an app-private file.
 * write() reads the playlist's package-private fields directly and stamps the current time. load()
 * parses the same keys back, stores the timestamp and replaces playlist with a new object.
 * jobStatus tracks a load from RUNNING to DONE or ERROR and is volatile, so another thread can
 * read it or set CANCELLED.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a playlist as JSON, with the time of writing, and reads it back from a private file.
 */
final class PlaylistSerializer {
    volatile JobStatus jobStatus = JobStatus.PENDING;
    /**
     * When the playlist was written, in ms since the epoch.
     */
    long timestamp;
    /**
     * Set by the constructor for write(), or replaced by load().
     */
    Playlist playlist;

    /**
     * Used for loading; playlist stays null until load() succeeds.
     */
    PlaylistSerializer() {
    }

    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isCancelled() {
        return jobStatus == JobStatus.CANCELLED;
    }

    /**
     * playlist must be set first: on a serializer made by the no-argument constructor, this throws
     * NullPointerException.
     */
    void write(DataOutputStream out) throws IOException {
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                // Every key written here is read back in load() with a get method that throws when
                // the key is missing. Keys must therefore be added or renamed in both places
                // together.
                items.put(new JSONObject().put("title", item.title).put("url", item.url).put("artist", item.artist)
                        .put("album", item.album).put("genre", item.genre).put("imageUrl", item.imageUrl)
                        .put("duration", item.duration).put("description", item.description)
                        .put("date", item.date).put("type", item.type));
            }
            JSONObject json = new JSONObject().put("timestamp", System.currentTimeMillis()).put("id", playlist.id)
                    .put("title", playlist.title).put("activity", playlist.activityClassName)
                    .put("currentIndex", playlist.currentIndex).put("repeatMode", playlist.repeatMode.name())
                    .put("shuffleMode", playlist.shuffleMode.name()).put("items", items);
            // The JSON text is written as bare bytes with no length prefix or terminator, so a
            // reader must take the whole stream, as load() does.
            out.write(json.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException, so callers handle one exception type.
            throw new IOException(e);
        }
    }

    /**
     * Reads the named file; a missing file throws FileNotFoundException. A cancel while reading
     * leaves the status CANCELLED.
     */
    void load(Context context, String filename) throws IOException {
        // Set before the file opens, so the status reads RUNNING during the read. A CANCELLED set
        // before this call is overwritten here.
        jobStatus = JobStatus.RUNNING;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // openFileInput reads from the app's private files directory.
            InputStream in = context.openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until the end of the stream, then decodes the whole buffer
                // at once. A multi-byte character split across two chunks is therefore not broken.
                for (int count; (count = in.read(buffer)) != -1; ) bytes.write(buffer, 0, count);
            } finally {
                // Closed in finally, so a read error does not leave the file open.
                in.close();
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.getJSONObject(index);
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.title = item.getString("title");
                builder.url = item.getString("url");
                builder.artist = item.getString("artist");
                builder.album = item.getString("album");
                builder.genre = item.getString("genre");
                builder.imageUrl = item.getString("imageUrl");
                builder.duration = item.getInt("duration");
                builder.description = item.getString("description");
                builder.date = item.getString("date");
                builder.type = item.getString("type");
                items.add(builder.build());
            }
            // The fields are assigned only after every item has parsed, so an item error leaves
            // timestamp and playlist unchanged.
            timestamp = json.getLong("timestamp");
            // The new playlist's playback state is the default, Stopped.
            playlist = new Playlist(json.getString("id"), json.getString("title"), json.getString("activity"), items,
                    json.getInt("currentIndex"), RepeatMode.valueOf(json.getString("repeatMode")),
                    ShuffleMode.valueOf(json.getString("shuffleMode")));
        } catch (JSONException e) {
            // The status becomes ERROR before the rethrow, so anything polling jobStatus sees the
            // failure.
            jobStatus = JobStatus.ERROR;
            throw new IOException(e);
        } catch (IOException e) {
            // Covers failures to open the file as well as read errors.
            jobStatus = JobStatus.ERROR;
            throw e;
        }
        // A cancel during the read is kept in place of DONE, but the parsed playlist is still
        // stored.
        if (!isCancelled()) jobStatus = JobStatus.DONE;
    }
}
