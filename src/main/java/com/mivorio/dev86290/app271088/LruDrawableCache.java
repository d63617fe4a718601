/*
 * Implements DrawableCache on a Picasso LruCache of Bitmaps, keyed by the icon id as a decimal
 * string, so id 42 is stored under "42". put turns any drawable into a bitmap, and get wraps the
 * cached bitmap in a new BitmapDrawable on each call.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {

	private final LruCache lruCache;
	/**
	 * Held weakly so the cache doesn't keep the context alive. Once the context is collected, get
	 * returns null even for a cached bitmap, while contains still returns true.
	 */
	private WeakReference contextRef = null;
	
	public LruDrawableCache(Context context) {
		lruCache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mivorio.dev86290.app271088.DrawableCache#get(int)
	 */
	@Override
	public Drawable get(int iconId) {
		Drawable drawable = null;
		Bitmap bitmap = lruCache.get(Integer.toString(iconId));
		
		Context context = null;
		Resources resources = null;

		if (contextRef != null) {
			context = (Context) contextRef.get();
		}
		if (context != null) {
			resources = context.getResources();
		}
		if ((bitmap != null) && (resources != null)) {
			drawable = new BitmapDrawable(resources, bitmap);
		}
		return drawable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mivorio.dev86290.app271088.DrawableCache#put(int,
	 * android.graphics.drawable.Drawable)
	 */
	@Override
	public void put(int iconId, Drawable drawable) {
    	Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
    		bitmap = ((BitmapDrawable) drawable).getBitmap();
    	} 
		else {
    		int width = drawable.getIntrinsicWidth();
    		// Drawables with no intrinsic size report -1, so each side is clamped to at least 1
    		// and such a drawable becomes a 1x1 bitmap.
    		width = width > 0 ? width : 1;
    		int height = drawable.getIntrinsicHeight();
    		height = height > 0 ? height : 1;

    		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bitmap);
    		// Sets the drawable's own bounds to fill the bitmap before drawing it.
    		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    		drawable.draw(canvas);
    	}

    	if (bitmap != null) {
    		lruCache.set(Integer.toString(iconId), bitmap);
    	}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.mivorio.dev86290.app271088.DrawableCache#contains(int)
	 */
	@Override
	public boolean contains(int iconId) {
		return (lruCache.get(Integer.toString(iconId)) != null);
	}

}
