/*
 * Bitmap cache for Volley's ImageLoader, shared across the process and measured in kilobytes, with
 * a limit of a quarter of the VM's maximum memory. Bitmaps with a side of 2048 pixels or more are
 * scaled down before they are stored. getInstance creates the single instance lazily, using
 * double-checked locking on a volatile field.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends android.support.v4.util.LruCache implements ImageLoader.ImageCache {
    private static volatile BitmapLruCache instance = null;


    private BitmapLruCache() {
        // Example: with a 256 MB heap, maxMemory / 1024 is 262144 KB, and a quarter of that is a
        // limit of 65536 KB. sizeOf reports in the same unit.
        this((int)(Runtime.getRuntime().maxMemory() / 1024) / 4);
    }


    private BitmapLruCache(int maxSize) {
        super(maxSize);
    }


    @Override
    public final Bitmap getBitmap(String key) {
        return (Bitmap) get(key);
    }


    @Override
    public final void putBitmap(String key, Bitmap value) {
        Bitmap newValue = scaleBitmapIfNecessary(value);

        if (newValue != null) {
            put(key, scaleBitmapIfNecessary(newValue));
        }
    }


    public static Bitmap scaleBitmapIfNecessary(Bitmap original) {
        // Scale down bitmaps that are 2048 pixels or more on either side

        if (original != null && (original.getHeight() >= 2048 || original.getWidth() >= 2048)) {
            // The longer side becomes 1024 and the aspect ratio is kept. If scaling returns null,
            // the original is kept.
            float scale = 1024f / Math.max(original.getWidth(), original.getHeight());
            // Example: 4000×3000 gives a scale of 1024 / 4000 = 0.256, so the result is 1024×768.
            Bitmap sizedBitmap = Bitmap.createScaledBitmap(original, Math.round(original.getWidth() * scale), Math.round(original.getHeight() * scale), true);

            if (sizedBitmap != null) {
                original = sizedBitmap;
            }
        }

        return original;
    }


    @Override
    protected final int sizeOf(Object key, Object value) {
        // Example: a 1024×768 ARGB_8888 bitmap has 4096 row bytes, so 4096 × 768 / 1024 = 3072 KB.
        // Integer division rounds down, so a bitmap under 1 KB counts as 0.
        Bitmap bitmap = (Bitmap) value;

        // Measured in kilobytes
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }


    public static BitmapLruCache getInstance() {
        // The first check skips locking once the instance exists. volatile makes sure other
        // threads see a fully constructed instance.
        if (instance == null) {
            synchronized (BitmapLruCache.class) {
                if (instance == null) {
                    instance = new BitmapLruCache();
                }
            }
        }

        return instance;
    }
}
