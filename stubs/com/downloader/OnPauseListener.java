// Stand-in for PRDownloader: hears that a download paused.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
