/*
 * Finishes deleting one key's cached file. On success it sets the key's boolean entry to false,
 * marks the item READY and broadcasts the deletion with the path. On failure it broadcasts an
 * error message naming the path.
 */
package com.mivorio.dev86290.app271088;

final class FileDeleteCallback implements FileDeleteListener {
    final AudioCacheService cacheService;
    final String key;
    final String filePath;


    FileDeleteCallback(AudioCacheService cacheService, String key, String filePath) {
        this.cacheService = cacheService;
        this.key = key;
        this.filePath = filePath;
    }


    @Override
    public final void onFileDeleted(boolean success) {
        if (success) {
            cacheService.putBoolean(key, false);
            cacheService.putItem(key, CacheState.READY);
            cacheService.broadcastDeleted(key, filePath);
        }
        else {
            cacheService.broadcastErrorMessage(
                    key, "Unable to delete file: '" + filePath + "'"
            );
        }
    }
}
