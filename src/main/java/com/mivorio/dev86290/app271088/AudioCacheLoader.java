/*
 * Runs on the IntentService worker thread, one request at a time. It turns the bytes of a private
 * app file back into an AudioCacheMap by unmarshalling them into a Parcel. It always answers with
 * a broadcast carrying the requested FILENAME, so the receiver can tell which file the reply is
 * for.
 */
package com.mivorio.dev86290.app271088;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to the private file FILENAME and broadcasts
 * LOADED with it as AUDIO_CACHE; a missing file loads as an empty map. An unreadable file gives
 * ERROR.
 */
public class AudioCacheLoader extends IntentService
{
    public static final String INTENT_BROADCAST_LOADED = "com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.LOADED";
    public static final String INTENT_BROADCAST_ERROR = "com.mivorio.dev86290.app271088.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
        final Intent reply = new Intent(INTENT_BROADCAST_LOADED);
        // CATEGORY_DEFAULT lets receivers whose filters list the default category match the reply.
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.INTENT_EXTRA_FILENAME, filename);
        // Resolves the name inside the app's private files folder, the same folder openFileOutput
        // in AudioCacheSaver writes to.
        File file = getFileStreamPath(filename);
        if (!file.exists()) {
            reply.putExtra(AudioCacheService.INTENT_EXTRA_AUDIO_CACHE, new AudioCacheMap());
        } else {
            Parcel parcel = Parcel.obtain();
            try {
                ByteArrayInputStream in = FileUtils.readFileLimited(file.getPath(), 0);
                // Sizes the buffer from what the in-memory stream still holds, which is the whole
                // file at this point.
                byte[] data = new byte[in.available()];
                in.read(data);
                // The data position is set back to 0 after unmarshall, so the map is read from its
                // first byte.
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                reply.putExtra(AudioCacheService.INTENT_EXTRA_AUDIO_CACHE, new AudioCacheMap(parcel));
            } catch (Exception e) {
                // Any failure turns the same reply into ERROR; it keeps FILENAME but carries no
                // AUDIO_CACHE.
                reply.setAction(INTENT_BROADCAST_ERROR);
            } finally {
                // Runs on success and on failure alike, so each request returns its pooled Parcel.
                parcel.recycle();
            }
        }
        sendBroadcast(reply);
    }
}
