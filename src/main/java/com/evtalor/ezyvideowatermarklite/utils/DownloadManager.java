/*
 * Wraps PRDownloader to fetch one URL into a given directory under a file name made from the
 * current time in milliseconds, and reports the saved path, or null, through a Callback.
 * startDownload checks connectivity and stores the activity, title and file name; then
 * downloadUsingPrDownloader initializes the library, builds the request with an optional
 * Authorization header, shows the optional progress dialog and starts the download. The dialog's
 * Cancel button relies on downloadId, which is stored only once start returns. The cancel,
 * complete and error listeners each dismiss the dialog when one exists and then invoke the
 * callback.
 */
package com.evtalor.ezyvideowatermarklite.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.downloader.request.DownloadRequestBuilder;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.Callback;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Downloads a file from the server and returns a full path of the saved file,
 * returns null if failed
 */
public class DownloadManager {
    /**
     * Set by startDownload and used to create the dialog, to initialize PRDownloader and to show
     * error toasts.
     */
    private Activity activity = null;
    private ProgressDialog progressDialog;
    private final boolean showProgressDialog;
    /**
     * Stays 0 until start returns an id, so the Cancel button does nothing before then.
     */
    private int downloadId = 0;
    /**
     * File name inside destinationDir: the millisecond timestamp as digits, with no extension.
     */
    private String newDest;

    /**
     * Shown as the dialog's message text, not as its title.
     */
    private String dialogTitle;

    public DownloadManager() {
        // default progress dialog should be shown
        this(true);
    }

    public DownloadManager(boolean _showProgressDialog) {
        this.showProgressDialog = _showProgressDialog;
    }

    /**
     * @param activity       Activity
     * @param sourceUrl      Full URL of the file to be downloaded
     * @param destinationDir Full path of the directory of the destination location
     *                       Eg: /sdcard/mydownloads , should not end with /
     * @param callback       Will be called when download completed
     * @throws IOException
     */
    public void startDownload(Activity activity, String sourceUrl, String destinationDir,
                              @Nullable String basicAuthHeader, String dialogTitle, final Callback<String> callback) throws IOException {

        // check internet connectivity
        if (!Common.isConnectedWithInternet(activity)) {
            // When offline the method returns here without calling the callback, so the caller
            // receives no result at all.
            Toast.makeText(activity, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
            return;
        }

        this.dialogTitle = dialogTitle;
        this.activity = activity;
        newDest = String.valueOf(System.currentTimeMillis());

        downloadUsingPrDownloader(sourceUrl, destinationDir, basicAuthHeader, callback);
    }

    private void initProgressDialog() {
        // A new dialog is created on every download; the field is replaced each time.
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage(dialogTitle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadId != 0) PRDownloader.cancel(downloadId);
            }
        });

        // Back and outside touches cannot close the dialog, so only the Cancel button or the end
        // of the download removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void downloadUsingPrDownloader(final String sourceUrl, final String destinationDir, @Nullable String basicAuthHeader, final Callback<String> callback) {

        // Connect timeout of 30000 ms, i.e. 30 seconds.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder().
                setConnectTimeout(30000).
                build();

        PRDownloader.initialize(activity, config);

        final DownloadRequestBuilder builder = PRDownloader.download(sourceUrl, destinationDir, newDest);

        // The header is sent only when it is non-null and non-empty, and its value is used exactly
        // as the caller passes it.
        if (basicAuthHeader != null && !basicAuthHeader.isEmpty()) {
            builder.setHeader("Authorization", basicAuthHeader);
        }

        // The dialog is shown before the request starts so its Cancel button is in place for the
        // whole download.
        if (showProgressDialog) initProgressDialog();

        downloadId = builder.build().
                setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                }).
                setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                }).
                setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // progressDialog is null when the manager was built with
                        // showProgressDialog false.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A cancelled download reports null, just like a failure.
                        callback.call(null);
                    }
                }).
                setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // Multiplying before dividing keeps integer math from truncating to 0: 512
                        // of 2048 bytes gives 51200 / 2048 = 25, which fits the dialog's maximum
                        // of 100.
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        if (progressDialog != null) {
                            progressDialog.setProgress((int) progressPercent);
                        }
                    }
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The path is joined with "/", so a destinationDir such as
                        // /sdcard/mydownloads and the timestamp name give
                        // /sdcard/mydownloads/<timestamp>.
                        callback.call(destinationDir + "/" + newDest);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Only connection errors show a toast; other errors just report null.
                        if (error.isConnectionError()) {
                            Toast.makeText(activity, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
                        }
                        callback.call(null);
                    }
                });
    }
}
