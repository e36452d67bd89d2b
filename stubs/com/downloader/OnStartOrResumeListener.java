// Stand-in for PRDownloader: hears that a download started or resumed.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
