/*
 * Receives a stream's title and name; empty strings when nothing was found.
 */
package com.mivorio.dev86290.app271088;

public interface MetadataListener {
  void onMetadata(String title, String name);
}
