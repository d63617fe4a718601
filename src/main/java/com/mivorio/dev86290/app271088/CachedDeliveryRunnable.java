package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Runnable which fetches a bitmap from the cache and submits it to the request's callback.
 */
final class CachedDeliveryRunnable implements Runnable {
  final ImageRequest request;
  final LoaderRunnable task;

  CachedDeliveryRunnable(LoaderRunnable loaderRunnable, ImageRequest imageRequest) {
    this.task = loaderRunnable;
    this.request = imageRequest;
  }

  /**
   * If the image is cached, forward it to the request's callback.
   * The check is here because the bitmap may have been removed from cache
   * by the time we deliver the image.
   *
   * @see Runnable#run()
   */
  @Override
  public final void run() {
    if (this.request.callback != null) {
      // Reads the cache again at delivery time. If the reference was cleared in between, no
      // callback is made and nothing is refetched.
      Bitmap cachedImage = this.task.loader.cache.get(this.request.url);
      if (cachedImage != null) {
        this.request.callback.onDrawableLoaded(new BitmapDrawable(cachedImage));
      }
    }
  }
}
