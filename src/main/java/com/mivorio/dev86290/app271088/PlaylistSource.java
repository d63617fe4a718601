/*
 * Stored by name in parcels, so renaming URI breaks reading PlaylistInfo data written before the
 * rename.
 */
package com.mivorio.dev86290.app271088;

/**
 * Where a playlist entry's address points; URI is a file name or URL.
 */
public enum PlaylistSource {
    URI
}
