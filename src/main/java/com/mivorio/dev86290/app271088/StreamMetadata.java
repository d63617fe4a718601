/*
 * Fetch result; both fields stay empty unless a value was found.
 */
package com.mivorio.dev86290.app271088;

final class StreamMetadata {
  String streamName;
  String streamTitle;

  StreamMetadata() {
    this.streamTitle = "";
    this.streamName = "";
  }
}
