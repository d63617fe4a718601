package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the request list, cache and icon array that IconLoaderTask works on. The context and the
 * icon array are held weakly.
 */
public final class IconLoader {
	
	final DrawableCache cache;
	final ArrayList pendingRequests;
	final Handler mainHandler = new Handler();
	final IconLoaderTask loaderRunnable = new IconLoaderTask(this);
	WeakReference contextRef = null;
	WeakReference iconsRef = null;
	
	private int iconArrayId = 0;
	
	Thread loaderThread = new Thread(loaderRunnable);
	
	IconLoader(DrawableCache cache, Context context) {		
		this.cache = cache;
		pendingRequests = new ArrayList();
		iconArrayId = R.array.activity_icons;
		
        contextRef = new WeakReference(context);        
        Resources resources = context.getResources();
        if (resources != null) {
        	// Uses the same array id as iconArrayId, which reloadIcons uses later.
        	iconsRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
        }
	}
	
	/**
	 * Queues the icon for IconLoaderTask, which delivers it to the target through mainHandler.
	 */
	public void load(int iconId, DrawableTarget target) {
		LoadRequest request = new LoadRequest(this);
		request.iconId = iconId;
		request.target = target;
		synchronized (loaderRunnable) {
			pendingRequests.add(request);
		}
		// A thread that has left its loop would miss the request, so each call starts one; they
		// take turns on the task's lock, and a later one finds the list empty.
		if (loaderThread.getState() != Thread.State.NEW) {
			loaderThread = new Thread(loaderRunnable);
		}
		loaderThread.start();
	}

	public void recycleIcons() {
		if (iconsRef != null) {
			TypedArray icons = (TypedArray) iconsRef.get();
			if (icons != null) {
				icons.recycle();
			}
		}
	}

	/**
	 * The old array is recycled first. If resources is null, iconsRef is left pointing at the
	 * recycled array.
	 */
	public void reloadIcons(Resources resources) {
		recycleIcons();
		if (resources != null) {
			iconsRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
		}
	}
}
