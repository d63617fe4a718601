package com.mivorio.dev86290.app271088;

/**
 * Whether a QUEUED download may start again by itself after a restart. CacheStatusTask starts the
 * download again when it may, which is the policy of every episode.
 */
public enum DownloadPolicy {
    RESUME;

    public boolean isAllowed() {
        return true;
    }
}
