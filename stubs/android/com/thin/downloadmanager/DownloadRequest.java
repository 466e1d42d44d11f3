// Replacement for ThinDownloadManager (com.thin.downloadmanager, not served by the registries here):
// the library's type and member names, with this project's own code behind them.
package com.thin.downloadmanager;

import android.net.Uri;

/**
 * One download: an http(s) address, the file it goes to and its listener.
 */
public class DownloadRequest {
    public enum Priority {
        HIGH
    }

    private final Uri uri;
    private Uri destinationUri;
    private DownloadStatusListenerV1 statusListener;
    private volatile boolean cancelled;

    /**
     * No scheme check here; ThinDownloadManager's constructor throws on a null address or one that
     * is not http or https.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /** Every download here starts when it is added, so the priority is not kept. */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Uri getDestinationURI() {
        return destinationUri;
    }

    DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
