// Stand-in for PRDownloader: hears that a download was cancelled.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
