// Stand-in for PRDownloader: collects what a download needs (URL, destination, headers).
package com.downloader.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects URL, folder, file name, timeout and headers; build passes them to DownloadRequest.
 */
public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final int connectTimeout;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public DownloadRequestBuilder(String url, String dirPath, String fileName, int connectTimeout) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.connectTimeout = connectTimeout;
    }

    public DownloadRequestBuilder setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName, connectTimeout, headers);
    }
}
