// Stand-in for PRDownloader: a small HTTP downloader. Each download runs on a background thread into dir/fileName; listeners hear of it on the main thread. A partial file left by an earlier download is continued with a Range header.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PRDownloader {

    private static volatile PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName, config.connectTimeout);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    /** Called by a request when it starts, and when it ends (complete, failed or cancelled). */
    public static void track(DownloadRequest request, boolean active) {
        if (active) {
            requests.put(request.getDownloadId(), request);
        } else {
            requests.remove(request.getDownloadId());
        }
    }
}
