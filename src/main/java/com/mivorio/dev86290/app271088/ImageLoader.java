/*
 * Returns cached images at once and queues the rest for one background LoaderRunnable thread. Its
 * results arrive later through the callback, posted on this loader's Handler.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Asynchronous image loader backed by an image cache.
 */
public class ImageLoader {
    private static final String TAG = ImageLoader.class.getName();
  private final LoaderRunnable loaderRunnable = new LoaderRunnable(this);
  final ImageCache cache;
  /**
   * new Handler() binds to the creating thread's Looper, so create the loader on a thread that has
   * one.
   */
  final Handler handler = new Handler();
  private Thread loaderThread = new Thread(loaderRunnable);
  final ArrayList pendingRequests;

  private ImageLoader(ImageCache imageCache) {
    this.cache = imageCache;
    this.pendingRequests = new ArrayList();
  }

  public static ImageLoader create() {
    return new ImageLoader(new MemoryImageCache());
  }

    public final Drawable load(String bitmapUrl, DrawableCallback callback) {
        if (cache.contains(bitmapUrl)) {
            Bitmap cachedBitmap = cache.get(bitmapUrl);
            // With the soft-reference cache, contains can be true while get returns null after
            // collection; such a url is queued again.
            if (cachedBitmap != null) {
                return new BitmapDrawable(cachedBitmap);
            }
        }
        ImageRequest req = new ImageRequest(this);
        req.url = bitmapUrl;
        req.callback = callback;
        pendingRequests.add(req);
        // A terminated Thread cannot be restarted, so a new one is built around the same runnable.
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        } else if (loaderThread.getState() == Thread.State.TERMINATED) {
            loaderThread = new Thread(loaderRunnable);
            loaderThread.start();
        }
        return null;
    }

}
