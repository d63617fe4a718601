package com.mivorio.dev86290.app271088;

/**
 * Told of each chunk that FileDownloader reads; onProgress returns true to stop the transfer.
 */
public interface DownloadListener {

    public abstract void onBytesRead(long bytes);

    public abstract boolean onProgress(long bytesTotal);

}
