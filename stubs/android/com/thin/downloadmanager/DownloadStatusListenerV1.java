// Replacement for ThinDownloadManager (com.thin.downloadmanager, not served by the registries here):
// the library's type and member names, with this project's own code behind them.
package com.thin.downloadmanager;

/**
 * Told, on the main thread, how a download goes.
 */
public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /** Not told here: the app shows no download progress. */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
