/*
 * Applies a loaded drawable to an ImageView only while the view is still reachable and its tag is
 * the Integer id this target was built with.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableImageTarget implements DrawableTarget {
	private final SoftReference viewRef;
	private final int tagId;
	
	public DrawableImageTarget(ImageView imageView, int viewTagId) {
		viewRef = new SoftReference(imageView);
		tagId = viewTagId;
	}

	@Override
	public void onDrawableLoaded(Drawable drawable) {
		ImageView view = (ImageView) viewRef.get();
		if (view != null) {
        	Object tag = view.getTag();
        	if ((tag != null) && (tag instanceof Integer)) {
	    		Integer tagNum = (Integer)tag;
    			if (tagNum.intValue() == tagId) {
	    			// Clearing the tag means any later delivery to this view is ignored until a
	    			// new tag is set.
	    			view.setTag(null);
	    			view.setImageDrawable(drawable);
	    		}
        	}
        }		
	}

}
