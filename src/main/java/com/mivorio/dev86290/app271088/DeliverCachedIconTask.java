/*
 * IconLoaderTask posts this to the main Handler when an icon is already cached. It reads the cache
 * again at run time and passes the drawable on only if both the target and the entry are present.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.drawable.Drawable;

final class DeliverCachedIconTask implements Runnable {

	final IconLoaderTask loader;
	final LoadRequest request;
	
	DeliverCachedIconTask(IconLoaderTask loader, LoadRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public void run() {
		if (request.target != null) {
			Drawable drawable = loader.owner.cache.get(request.iconId);			
			if (drawable != null) {
				request.target.onDrawableLoaded(drawable);
			}
		}
	}
}
