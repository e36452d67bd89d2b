// Stand-in for PRDownloader: the settings downloads use (the connect timeout).
package com.downloader;

public class PRDownloaderConfig {

    final int connectTimeout;

    private PRDownloaderConfig(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int connectTimeout = 20000;

        public Builder setConnectTimeout(int connectTimeoutMillis) {
            this.connectTimeout = connectTimeoutMillis;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(connectTimeout);
        }
    }
}
