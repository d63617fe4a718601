/*
 * Lists the lower-case feed content types; the generic application/xml and text/xml count as feeds
 * too.
 */
package com.mivorio.dev86290.app271088;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of feeds (RSS, Atom), whose entries are FeedItems.
 */
final class FeedReader {
    static final List<String> supportedTypes = Arrays.asList("application/rss+xml", "application/atom+xml", "application/xml", "text/xml");
}
