/*
 * Downloads and decodes one image synchronously on the calling thread, releasing the stream and
 * the connection on every path.
 */
package com.mivorio.dev86290.app271088;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and decodes an image. Any failure, an HTTP error status included, gives null.
 */
final class BitmapFetcher {
    static Bitmap fetchBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection throws here for an error status such as 404, and the catch turns
            // that into null.
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null for data it cannot decode, and that null passes straight
                // to the caller.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
