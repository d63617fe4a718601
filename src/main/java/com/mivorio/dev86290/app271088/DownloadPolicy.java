package com.mivorio.dev86290.app271088;

/**
 * Whether a QUEUED download may wait for the user after a restart. CacheStatusTask starts the
 * download again when it may not, which is the policy of every episode.
 */
public enum DownloadPolicy {
    RESUME;

    public boolean isAllowed() {
        return false;
    }
}
