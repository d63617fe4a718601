/*
 * One queued load: the url to fetch and its callback.
 */
package com.mivorio.dev86290.app271088;

final class ImageRequest {
  final ImageLoader loader;
  public DrawableCallback callback;
  public String url;

  ImageRequest(ImageLoader imageLoader) {
    this.loader = imageLoader;
  }
}
