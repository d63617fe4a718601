/*
 * Holds the MIME types treated as media lists in a fixed-size list, which Arrays.asList makes
 * reject add and remove.
 */
package com.mivorio.dev86290.app271088;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of media lists (ASX, WAX, XSPF).
 */
final class MediaListReader {
    static final List<String> supportedTypes = Arrays.asList("video/x-ms-asf", "video/x-ms-asx", "audio/x-ms-wax", "application/xspf+xml");
}
