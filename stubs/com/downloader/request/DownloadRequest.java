// Stand-in for PRDownloader: one download. It is written to dir/fileName.temp and renamed to dir/fileName when complete.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private enum Status { QUEUED, RUNNING, CANCELLED, DONE }

    private static final int READ_TIMEOUT = 20000;
    /** Least time between two progress reports. */
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PRDownloader");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final File dir;
    private final File target;
    private final File temp;
    private final int connectTimeout;
    private final Map<String, String> headers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    private int downloadId;
    private Status status = Status.QUEUED;

    DownloadRequest(String url, String dirPath, String fileName, int connectTimeout, Map<String, String> headers) {
        this.url = url;
        this.dir = new File(dirPath);
        this.target = new File(dir, fileName);
        this.temp = new File(dir, fileName + ".temp");
        this.connectTimeout = connectTimeout;
        this.headers = new LinkedHashMap<>(headers);
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Nothing here pauses a download, so this listener is never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id (never 0). */
    public synchronized int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        downloadId = nextId.getAndIncrement();
        PRDownloader.track(this, true);
        status = Status.RUNNING;
        post(() -> {
            if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
        });
        executor.execute(this::download);
        return downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    /** A running download's worker stops at its next read and then reports the cancel. */
    public synchronized void cancel() {
        if (status == Status.CANCELLED || status == Status.DONE) {
            return;
        }
        boolean started = status == Status.RUNNING;
        status = Status.CANCELLED;
        if (!started) {
            cancelled();
        }
    }

    private synchronized boolean running() {
        return status == Status.RUNNING;
    }

    private void download() {
        boolean finished = false;
        Error error = null;
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            long received = temp.exists() ? temp.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(READ_TIMEOUT);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (received > 0) {
                connection.setRequestProperty("Range", "bytes=" + received + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                error = new Error(false, "HTTP " + code + " " + connection.getResponseMessage());
            } else {
                boolean append = received > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    received = 0;
                }
                long length = connection.getContentLengthLong();
                long total = length < 0 ? -1 : received + length;
                long lastReport = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp, append)) {
                    byte[] buffer = new byte[8192];
                    while (running()) {
                        int n = in.read(buffer);
                        if (n == -1) {
                            finished = true;
                            break;
                        }
                        out.write(buffer, 0, n);
                        received += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS || received == total) {
                            lastReport = now;
                            final Progress progress = new Progress(received, total);
                            post(() -> {
                                if (onProgressListener != null) onProgressListener.onProgress(progress);
                            });
                        }
                    }
                }
            }
        } catch (IOException e) {
            error = new Error(true, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        finish(finished, error);
    }

    /** Ends the worker's run by the current status: a cancel wins over what the worker saw. */
    private synchronized void finish(boolean finished, Error error) {
        if (status == Status.CANCELLED) {
            cancelled();
        } else if (error != null) {
            status = Status.DONE;
            temp.delete();
            PRDownloader.track(this, false);
            final Error failure = error;
            post(() -> onDownloadListener.onError(failure));
        } else if (finished) {
            status = Status.DONE;
            target.delete();
            PRDownloader.track(this, false);
            if (temp.renameTo(target)) {
                post(() -> onDownloadListener.onDownloadComplete());
            } else {
                post(() -> onDownloadListener.onError(new Error(false, "Cannot write " + target)));
            }
        }
    }

    /** Caller holds the lock. */
    private void cancelled() {
        temp.delete();
        PRDownloader.track(this, false);
        post(() -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
