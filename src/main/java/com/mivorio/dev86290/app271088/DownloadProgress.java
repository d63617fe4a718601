package com.mivorio.dev86290.app271088;

/**
 * Progress listener for one file. It sums the bytes read and reports them with the total. Once
 * stopped is set, nothing more is reported and onProgress returns true.
 */
final class DownloadProgress implements DownloadListener {

    private String fileName;
    private long bytesRead;
    volatile boolean stopped;
    final FileDownloader downloader;

    DownloadProgress(FileDownloader fileDownloader, String fileName) {
        this.downloader = fileDownloader;
        this.fileName = fileName;
    }

    /**
     * Reports the download progress to the downloader unless stopped.
     *
     * @return whether the download has been stopped
     * @see DownloadListener#onProgress(long)
     */
    @Override
    public final boolean onProgress(long bytesTotal) {
        if (!this.stopped) {
            this.downloader.updateProgress(this.fileName, bytesTotal, this.bytesRead);
        }
        return this.stopped;
    }

    /**
     * @see DownloadListener#onBytesRead(long)
     */
    @Override
    public final void onBytesRead(long bytes) {
        // Running sum of every chunk reported so far.
        this.bytesRead += bytes;
    }
}
