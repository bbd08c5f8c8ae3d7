package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

/**
 * One transfer of FileDownloader: carries its cancel flag and reports its progress.
 */
final class DownloadTask {

    final FileDownloader downloader;
    final String fromUri;
    /**
     * Set from the main thread, read by HttpHelper.downloadToFile on the worker thread.
     */
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    /**
     * Runs on the download's worker thread, every 64 KiB and once at the end of a complete
     * transfer. totalBytes is -1 when the server sent no length.
     */
    void onProgress(long progressBytes, long totalBytes) {
        downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
    }
}
