/*
 * Decides whether a connection's declared media type is one of a given list of types.
 */
package com.mivorio.dev86290.app271088;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

/**
 * Matches a response's Content-Type, without its parameters and case, against a list of types.
 */
final class ContentTypeChecker {
    static boolean matches(URLConnection connection, List<String> types) {
        String type = connection.getContentType();
        // A response without a Content-Type never matches.
        if (type == null) {
            return false;
        }
        int parameters = type.indexOf(';');
        if (parameters >= 0) {
            type = type.substring(0, parameters);
        }
        // For example, "Text/HTML; charset=UTF-8" becomes "text/html". List entries must be lower
        // case to match.
        return types.contains(type.trim().toLowerCase(Locale.US));
    }
}
