/*
 * IconLoaderTask posts this to the main Handler with a freshly loaded drawable, which it hands to
 * the request's target unless that target is null.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.drawable.Drawable;

final class DeliverIconTask implements Runnable {

	final IconLoaderTask loader;
	final LoadRequest request;
	final Drawable drawable;
	
	DeliverIconTask(IconLoaderTask loader, LoadRequest request, Drawable drawable) {
		this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		if (request.target != null) {
			request.target.onDrawableLoaded(drawable);
		}
	}
}
