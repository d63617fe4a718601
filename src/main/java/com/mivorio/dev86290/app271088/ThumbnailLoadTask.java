package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Asynchronous task that is used to load thumbnails into views in the
 * background on demand. Results for views that no longer expect this task are
 * ignored, and any loaded thumbnails are added to the static cache.
 * 
 */
final class ThumbnailLoadTask extends AsyncTask<Uri, Integer, Bitmap> {

	/**
	 * A weak reference, so a pending load does not keep a discarded view alive.
	 */
	private final WeakReference<ImageView> imageViewRef;
	private Uri uri;
	final EntryCursorAdapter adapter;

	public ThumbnailLoadTask(EntryCursorAdapter adapter, ImageView imageView) {
		this.adapter = adapter;
		imageViewRef = new WeakReference<ImageView>(imageView);
	}

	private Bitmap decodeThumbnail(Uri... params) {
		Bitmap thumb = null;
		// Only the first URI is used. It is kept as the cache key for onPostExecute.
		uri = params[0];

		try {
			// Any failure while opening or decoding yields null, and the view then gets the
			// default icon.
			InputStream inStream = adapter.context.getContentResolver().openInputStream(uri);
			BufferedInputStream bis = new BufferedInputStream(inStream, 4096);
			thumb = BitmapFactory.decodeStream(bis);
			bis.close();
			inStream.close();
		} catch (Exception e) {
		}

		return thumb;
	}

	@Override
	protected final Bitmap doInBackground(Uri... params) {
		// Decode the bitmap from the content provider
		return decodeThumbnail(params);
	}

	@Override
	protected final void onPostExecute(Bitmap thumb) {
		// Add thumb to cache if it was loaded.
		if (thumb != null) {
			// Cached even if the view no longer wants this result, so a later bind finds it.
			EntryCursorAdapter.bitmapCache.put(uri.toString(), new SoftReference<Bitmap>(thumb));
		}

		// Fetch and return the image view.
		if (imageViewRef != null) {
			final ImageView imageView = imageViewRef.get();
			if (imageView != null) {
				// Make sure the thumbnail that we are trying to view matches
				// the one for this image view.
				final ThumbnailLoadTask bitmapWorkerTask = (ThumbnailLoadTask) imageView.getTag();
				// A recycled view may hold a newer task or none in its tag. Only the task that
				// owns the view may write to it.
				if (this == bitmapWorkerTask) {
					if (thumb != null) {
						imageView.setImageBitmap(thumb);
					} else {
						imageView.setImageResource(R.drawable.rss_feed_default);
					}
					imageView.setTag(null);
				}
			}
		}
	}
}
