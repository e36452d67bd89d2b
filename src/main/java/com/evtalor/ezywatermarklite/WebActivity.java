/*
 * Shows a web page in an ObservableWebView, with the URL taken from the launching Intent under
 * WEB_URL. When SHOULD_SHOW_REPORT_A_BUG_CONTAINER is true, it reveals a report-a-bug button that
 * builds a zipped log on a background thread and then hands it to an email helper on the UI
 * thread.
 */
package com.evtalor.ezywatermarklite;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.custom.ObservableWebView;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

public class WebActivity extends BaseBackButtonActivity {

    public static final String WEB_URL = "WEB_URL";
    public static final String TITLE = "TITLE";
    public static final String SHOULD_SHOW_REPORT_A_BUG_CONTAINER = "SHOULD_SHOW_REPORT_A_BUG_CONTAINER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);

        // get the url to load
        String url = getIntent().getStringExtra(WEB_URL);
        // A missing or empty URL makes onCreate throw, so the activity fails to start.
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("A web url must be passed to WebActivity");
        }

        // Defaults to false, so the report-a-bug section stays hidden unless the caller asks for
        // it.
        boolean shouldShowReportABugContainer = getIntent().getBooleanExtra(SHOULD_SHOW_REPORT_A_BUG_CONTAINER, false);

        setContentView(R.layout.activity_web);
        // The title is always the FAQ string, whatever URL is loaded.
        setTitle(getString(R.string.FAQ));

        ObservableWebView webView = (ObservableWebView) findViewById(R.id.webView);

        // enable javascript
        webView.getSettings().setJavaScriptEnabled(true);

        // draw the scroll bars over the content at the view's edges
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.loadUrl(url);

        if (shouldShowReportABugContainer) {
            findViewById(R.id.reportABugContainer).setVisibility(View.VISIBLE);

            findViewById(R.id.reportABugButton).setOnClickListener(view -> {
                // The progress dialog is shown on the UI thread before the background work starts
                // and is dismissed only when that work has finished.
                ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.LOAD));

                // Writing and zipping the logs runs on the shared AsyncTask pool so the UI thread
                // is not blocked. Dismissing the dialog and starting the email must go back
                // through runOnUiThread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    // write a report a bug entry in the log
                    Logger.writeSummaryLog(getClass().getSimpleName(), "onCreate()", "Report a bug clicked", true);

                    // Free storage is written before the zip is built, so that entry is part of
                    // the zipped log.
                    Logger.getInstance().writeFreeStorageInFile(getActivity());
                    String logFileInZip = Logger.getInstance().getLogFileInZip(getActivity());
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        CommonMethods.sendEmailReportBug(getActivity(), logFileInZip);
                    });
                });
            });
        }
    }
}
