/*
 * Cache of icon drawables keyed by icon id; IconLoader reads it and writes to it.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

	public abstract Drawable get(int iconId);

	public abstract void put(int iconId, Drawable drawable);

	public abstract boolean contains(int iconId);

}
