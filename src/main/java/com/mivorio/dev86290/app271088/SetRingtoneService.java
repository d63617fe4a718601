/*
 * Handles each request on the IntentService worker thread. It reads the AUDIO_ITEM, AUDIO_FOLDER
 * and RINGTONE_TYPE extras, creates a media store row flagged for one sound kind, streams the
 * audio bytes into that row, and then makes it the default for the type. Any exception along the
 * way, including a missing item, turns the answer into ERROR. An answer is always broadcast,
 * limited to this app's package.
 */
package com.mivorio.dev86290.app271088;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets an episode's file as the ringtone, notification or alarm sound (Podcast5491.setAsSound): the
 * file is entered in the media store in the public folder for that sound, copied there and set
 * through RingtoneManager. Answers with RINGTONE_SET, or ERROR with ERROR_MESSAGE (Podcast5491SetRingtoneReceiver).
 */
public class SetRingtoneService extends IntentService {

	static final String PREFIX = "com.mivorio.dev86290.app271088.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// An absent type means ringtone, and any value other than notification or alarm also goes
		// to the ringtones folder.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);

		// The answer starts as success and is replaced in the catch, so exactly one broadcast is
		// sent either way.
		Intent answer = new Intent(PREFIX + "RINGTONE_SET");
		try {
			String uri = item.getUri();
			String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
					: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
			// The last segment of the item's URI becomes the file name and drives the MIME guess;
			// an unrecognised extension falls back to audio/mpeg.
			String name = Uri.parse(uri).getLastPathSegment();
			String mimeType = URLConnection.guessContentTypeFromName(name);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
			// For the three known types exactly one IS_ flag is true, and IS_MUSIC is false so the
			// sound is not marked as music.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// Since Android 10 the media store places the file itself; before, the file is named.
			if (Build.VERSION.SDK_INT >= 29) {
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(dirName);
				dir.mkdirs();
				values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
			}
			Uri soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (soundUri == null) {
				// A null insert leaves no row to write into, so it is reported as an error.
				throw new IOException("The media store did not take " + name);
			}

			// An asset lies in the playlist's folder, as the track-info dialog reads it.
			String assetName = (folder != null && folder.length() > 0) ? folder + "/" + uri : uri;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = item.isAsset() ? getAssets().open(assetName) : new URL(uri).openStream();
				out = getContentResolver().openOutputStream(soundUri);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// A failed copy removes the media store row so no empty sound entry is left.
				getContentResolver().delete(soundUri, null, null);
				throw e;
			} finally {
				if (in != null) in.close();
				if (out != null) out.close();
			}
			// Reached only after the copy has finished and both streams are closed.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, soundUri);
		} catch (Exception e) {
			answer = new Intent(PREFIX + "ERROR");
			// String.valueOf turns a null message into the text "null", so the extra is never
			// null.
			answer.putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
		}
		// Limits delivery to receivers inside this app.
		answer.setPackage(getPackageName());
		sendBroadcast(answer);
	}
}
