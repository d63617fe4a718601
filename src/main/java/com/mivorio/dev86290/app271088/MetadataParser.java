package com.mivorio.dev86290.app271088;

/**
 * The owner that a TrackMetadata is built with. Nothing builds either: track tags are read by
 * MetadataTask and MetadataLoadTask into MediaMetadata.
 */
final class MetadataParser {
}
