package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;

/**
 * Runnable which fetches images.  It takes the pending requests and fetches them,
 * caches each fetched image and delivers the result through the loader's handler.
 */
final class LoaderRunnable implements Runnable {
  final ImageLoader loader;

  LoaderRunnable(ImageLoader loader) {
    this.loader = loader;
  }

  /**
   * For each pending image request, check if image is cached.
   * If image is cached, post a cached delivery request to the handler.
   * If the image is not cached, download the bitmap from the request url and
   * cache it.  When done, post a bitmap delivery request to the handler
   * to make the image available to the callback.
   *
   *  @see Runnable#run
   */
  @Override
  public final void run() {
    // Locks the runnable, which every worker thread of the loader shares, so two workers never
    // drain the queue at once.
    synchronized (this) {
        while (loader.pendingRequests.size() > 0) {
            ImageRequest imageRequest = (ImageRequest) loader.pendingRequests.remove(0);
            // Images already cached are delivered through the handler without fetching again.
            if (loader.cache.contains(imageRequest.url) && loader.cache.get(imageRequest.url) != null) {
                loader.handler.post(new CachedDeliveryRunnable(this, imageRequest));
            } else {
                // When the fetch returns null, the request is dropped and no callback is made.
                Bitmap fetchedBitmap = BitmapFetcher.fetchBitmap(imageRequest.url);
                if (fetchedBitmap != null) {
                    loader.cache.put(imageRequest.url, fetchedBitmap);
                    loader.handler.post(new BitmapDeliveryRunnable(this, imageRequest, fetchedBitmap));
                }
            }
        }
    }
  }
}
