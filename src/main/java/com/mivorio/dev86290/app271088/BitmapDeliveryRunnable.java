package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Runnable which posts a bitmap to the request's callback.
 */
final class BitmapDeliveryRunnable implements Runnable {
  final Bitmap bitmap;
  final ImageRequest request;
  final LoaderRunnable task;

  BitmapDeliveryRunnable(LoaderRunnable loaderRunnable, ImageRequest imageRequest, Bitmap bitmap) {
    this.task = loaderRunnable;
    this.request = imageRequest;
    this.bitmap = bitmap;
  }

  /**
   * Wraps the bitmap in a drawable and passes it to the request's callback
   *
   * @see Runnable#run()
   */
  @Override
  public final void run() {
    // Runs on the handler's thread. It uses the fetched bitmap directly rather than the cache, so
    // a cleared soft reference cannot lose it.
    if (this.request.callback != null) {
      this.request.callback.onDrawableLoaded(new BitmapDrawable(this.bitmap));
    }
  }
}
