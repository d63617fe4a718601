/*
 * Runs on the IntentService worker thread. It marshalls the map passed in the request into bytes
 * and overwrites the named private file with them. AudioCacheLoader reads that file back.
 */
package com.mivorio.dev86290.app271088;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;

/**
 * Writes the AudioCacheMap of AUDIO_CACHE to the private file FILENAME and broadcasts SAVED, or
 * ERROR when it cannot.
 */
public class AudioCacheSaver extends IntentService
{
    public static final String INTENT_BROADCAST_SAVED = "com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.SAVED";
    public static final String INTENT_BROADCAST_ERROR = "com.mivorio.dev86290.app271088.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(AudioCacheService.INTENT_EXTRA_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.INTENT_EXTRA_AUDIO_CACHE);
        String action = INTENT_BROADCAST_SAVED;
        Parcel parcel = Parcel.obtain();
        try {
            // A missing AUDIO_CACHE extra leaves cache null; the failure is caught below and
            // answered with ERROR.
            cache.writeToParcel(parcel, 0);
            // MODE_PRIVATE replaces any earlier contents, so the file always holds only the latest
            // map.
            FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                // Closes the file even when the write fails; the failure still reaches the outer
                // catch.
                out.close();
            }
        } catch (Exception e) {
            // Any failure while marshalling, opening or writing becomes ERROR; the broadcast is
            // still sent.
            action = INTENT_BROADCAST_ERROR;
        } finally {
            parcel.recycle();
        }
        // The reply carries only the file name, never the map, whether it is SAVED or ERROR.
        final Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.INTENT_EXTRA_FILENAME, filename);
        sendBroadcast(reply);
    }
}
