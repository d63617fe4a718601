package com.mivorio.dev86290.app271088;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of documents (HTML, XHTML).
 */
final class DocumentReader {
    static final List<String> supportedTypes = Arrays.asList("text/html", "application/xhtml+xml");
}
