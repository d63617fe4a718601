/*
 * Receiver that IconLoader's delivery tasks call with a loaded drawable through the loader's
 * Handler.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {

	public abstract void onDrawableLoaded(Drawable drawable);

}
