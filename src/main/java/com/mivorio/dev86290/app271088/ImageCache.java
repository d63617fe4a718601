/*
 * Bitmap store keyed by url, queried by ImageLoader and its loader thread.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;

public interface ImageCache {

    Bitmap get(String key);

    void put(String key, Bitmap bitmap);

  boolean contains(String key);
}
