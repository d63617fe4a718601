/*
 * Runs on IconLoader's worker thread and drains its pendingRequests list in order, holding the
 * lock on itself, which load also takes while adding. A cached icon is passed on as a
 * DeliverCachedIconTask. Otherwise the drawable is read from the icon TypedArray, stored in the
 * cache, and posted as a DeliverIconTask through the main Handler.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
	final IconLoader owner;
			
	IconLoaderTask(IconLoader owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (this) {
			while (owner.pendingRequests.size() > 0) {
				LoadRequest request = (LoadRequest) owner.pendingRequests.remove(0);
				
				if (request != null) {
					if (owner.cache.contains(request.iconId) && (owner.cache.get(request.iconId) != null)) {
						owner.mainHandler.post(new DeliverCachedIconTask(this, request));
					}
					else {
						Context context = null;
				    	if (owner.contextRef != null) {
				    		context = (Context) owner.contextRef.get();
				    	}
				
				    	TypedArray icons = null;
				    	if (owner.iconsRef != null) {
				    		icons = (TypedArray) owner.iconsRef.get();
				    	}
				
				    	// The array is held only weakly and may have been collected; reloading it
				    	// from the live context restores it.
				    	if ((icons == null) && (context != null)) {
				    		owner.reloadIcons(context.getResources());
				    		if (owner.iconsRef != null) {
				    			icons = (TypedArray) owner.iconsRef.get();
				    		}
				    	}
				
				    	if ((context != null) && (icons != null)) {
				    		if ((request != null) && (request.iconId >= 0) && (request.iconId < 16777215)) {
				    			// Only indices inside the array load: with 10 icons, id 9 is read,
				    			// while id 10 is dropped and its target gets no callback.
				    			if (request.iconId < icons.length()) {
				    				try {
	    				    			Drawable drawable = icons.getDrawable(request.iconId);
	    				    			if (drawable != null) {
	    				    				owner.cache.put(request.iconId, drawable);
	    				    				
	    				    				owner.mainHandler.post(new DeliverIconTask(this, request, drawable));
	    				    			}
	    			    			}
				    				catch (Resources.NotFoundException ex) {
				    					// do nothing
				    				}
				    			}
				    		}
				    	}
				    }
				}
			}
		}
	}
}
