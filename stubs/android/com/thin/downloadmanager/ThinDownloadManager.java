// Replacement for ThinDownloadManager (com.thin.downloadmanager, not served by the registries here):
// the library's type and member names, with this project's own code behind them.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads each added request over HTTP into its destination file on background threads, higher
 * priorities first, and tells its listener on the main thread. A cancelled download stops, leaves
 * no file and tells its listener nothing.
 */
public class ThinDownloadManager {
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;

    private static final int THREADS = 3;
    private static final int TIMEOUT_MS = 20_000;
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> requests = ConcurrentHashMap.newKeySet();
    private final ThreadPoolExecutor executor;

    public ThinDownloadManager() {
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<>(), runnable -> {
            Thread thread = new Thread(runnable, "ThinDownloadManager");
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the download; returns its id. */
    public int add(DownloadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        int id = nextId.getAndIncrement();
        requests.add(request);
        executor.execute(new Download(request, id));
        return id;
    }

    public void cancelAll() {
        for (DownloadRequest request : requests) {
            request.cancel();
        }
        requests.clear();
    }

    private final class Download implements Runnable, Comparable<Download> {
        private final DownloadRequest request;
        private final int id;

        Download(DownloadRequest request, int id) {
            this.request = request;
            this.id = id;
        }

        @Override
        public int compareTo(Download other) {
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : Integer.compare(id, other.id);
        }

        @Override
        public void run() {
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
                    fail(ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code + " message:" + connection.getResponseMessage());
                    return;
                }
                if (!transfer(connection, file)) {
                    file.delete();
                    return;
                }
                deliver(() -> request.getStatusListener().onDownloadComplete(request));
            } catch (FileNotFoundException e) {
                // After a 200 answer only the destination file can be missing
                fail(ERROR_FILE_ERROR, e.toString());
            } catch (IOException e) {
                file.delete();
                fail(ERROR_HTTP_DATA_ERROR, e.toString());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                requests.remove(request);
            }
        }

        /** Copies the body into the file; false if the download was cancelled meanwhile. */
        private boolean transfer(HttpURLConnection connection, File file) throws IOException {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    if (request.isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        long downloaded = done;
                        deliver(() -> request.getStatusListener().onProgress(request, total, downloaded, progress));
                    }
                }
            }
            return true;
        }

        private void fail(int errorCode, String message) {
            deliver(() -> request.getStatusListener().onDownloadFailed(request, errorCode, message));
        }

        private void deliver(Runnable callback) {
            mainHandler.post(() -> {
                if (!request.isCancelled() && request.getStatusListener() != null) {
                    callback.run();
                }
            });
        }
    }
}
