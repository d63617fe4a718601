/*
 * Contract for parsers that turn an in-memory playlist byte stream, together with its base URL,
 * title, logo, source and cache name, into a PlaylistResult.
 */
package com.mivorio.dev86290.app271088;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface PlaylistLoader {
    public PlaylistResult parsePlaylist(ByteArrayInputStream byteArrayInputStream, String baseUrl, String title, String logo, PlaylistSource source, String cacheAs);
    public List getEntries();
    public boolean isReady();
    public void release();
}
