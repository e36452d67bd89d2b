// Stand-in for PRDownloader: why a download failed: the connection (nothing usable came back) or the server (an HTTP error status).
package com.downloader;

public class Error {

    private final boolean connectionError;
    private final String message;

    public Error(boolean connectionError, String message) {
        this.connectionError = connectionError;
        this.message = message;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    @Override
    public String toString() {
        return (connectionError ? "Connection error: " : "Server error: ") + message;
    }
}
