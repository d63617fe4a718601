/*
 * Holds bitmaps through SoftReferences, so the garbage collector may reclaim them; contains then
 * stays true while get returns null.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryImageCache implements ImageCache {

    private final HashMap bitmaps = new HashMap();

    @Override
    public final Bitmap get(String key) {
        return (Bitmap) ((SoftReference) bitmaps.get(key)).get();
    }

    @Override
    public final void put(String key, Bitmap bitmap) {
        bitmaps.put(key, new SoftReference(bitmap));
    }

  @Override
  public final boolean contains(String key) {
    return bitmaps.containsKey(key);
  }
}
