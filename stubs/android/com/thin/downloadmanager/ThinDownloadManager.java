// Replacement for ThinDownloadManager (com.thin.downloadmanager, not served by the registries here):
// the library's type and member names, with this project's own code behind them.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each added request over HTTP into its destination file on a background thread and tells
 * its listener on the main thread. A cancelled download tells its listener nothing.
 */
public class ThinDownloadManager {
    private static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    private static final int ERROR_HTTP_DATA_ERROR = 1004;
    private static final int TIMEOUT_MS = 20_000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> requests = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ThinDownloadManager");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * add returns nothing in this stub, unlike the ThinDownloadManager library, whose add returns
     * an int id for the download.
     */
    public void add(DownloadRequest request) {
        requests.add(request);
        executor.execute(() -> download(request));
    }

    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    private void download(DownloadRequest request) {
        if (request.isCancelled()) {
            return;
        }
        File file = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                String message = "Unhandled HTTP response:" + code + " message:" + connection.getResponseMessage();
                deliver(request, () -> request.getStatusListener().onDownloadFailed(request, ERROR_UNHANDLED_HTTP_CODE, message));
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            deliver(request, () -> request.getStatusListener().onDownloadComplete(request));
        } catch (IOException e) {
            file.delete();
            deliver(request, () -> request.getStatusListener().onDownloadFailed(request, ERROR_HTTP_DATA_ERROR, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            requests.remove(request);
        }
    }

    private void deliver(DownloadRequest request, Runnable callback) {
        mainHandler.post(() -> {
            if (!request.isCancelled()) {
                callback.run();
            }
        });
    }
}
