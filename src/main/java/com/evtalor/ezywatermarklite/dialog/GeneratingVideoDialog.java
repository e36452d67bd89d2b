/*
 * Shows a centered dialog that cannot be cancelled and holds a determinate progress bar (range 0
 * to 100) while a video is being generated. show builds a new AlertDialog on each call, and
 * updateProgress moves the bar. videoMergingCompleted fills the bar and closes the dialog. A
 * GeneratingVideoDialogListener can be stored with setListener.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezywatermark.R;

import java.util.EventListener;

public class GeneratingVideoDialog {
    private TextView textGeneratingVideo, textPleaseWait;
    private RelativeLayout layoutSavingProgress;
    /**
     * Stays null until show runs. Each show call replaces it with a new dialog.
     */
    private AlertDialog dialog;
    private ProgressBar progressVideoMerging;
    private GeneratingVideoDialogListener batchProgressListener = null;

    public GeneratingVideoDialog(Activity activity) {
        this.activity = activity;
    }

    Activity activity;

    public void setListener(GeneratingVideoDialogListener batchProgressListener) {
        this.batchProgressListener = batchProgressListener;
    }

    public void show() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog));
        final LayoutInflater inflater = activity.getLayoutInflater();

        dialog = alert.create();
        View dialogLayout = inflater.inflate(R.layout.layout_generating_video_dialog, null);
        // Clears the window background so that only the inflated layout is drawn, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setView(dialogLayout);

        textPleaseWait = dialogLayout.findViewById(R.id.textPleaseWait);
        textPleaseWait.setText(activity.getResources().getString(R.string.catalog_please_wait) + " " + "...");
        textGeneratingVideo = dialogLayout.findViewById(R.id.textGeneratingVideo);
        layoutSavingProgress = dialogLayout.findViewById(R.id.layoutSavingProgress);

        progressVideoMerging = (ProgressBar) dialogLayout.findViewById(R.id.progressVideoMerging);
        // With the maximum at 100 and indeterminate mode off, callers pass percentages, and 100
        // means a full bar.
        progressVideoMerging.setMax(100);
        progressVideoMerging.setIndeterminate(false);

        // Must come after the findViewById calls above, because it sets fonts on those TextViews.
        changeFonts();

        // Neither back nor an outside touch closes it; only dismissDialog or videoMergingCompleted
        // does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * If show has not run yet, the bar is null, so this builds and shows the dialog first. The
     * first progress update can therefore open it.
     */
    public void updateProgress(int nProgress) {
        if (progressVideoMerging == null) {
            dismissDialog();
            show();
        }
        progressVideoMerging.setProgress(nProgress);
    }

    private void changeFonts() {

        Typeface myFont = Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/HelveticaNeueLTPro-ThEx.otf");
        textGeneratingVideo.setTypeface(myFont);
        textPleaseWait.setTypeface(myFont);

    }

    /**
     * Safe to call before show, because it does nothing while no dialog exists.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Expects show to have run, since both the bar and the dialog are used without null checks.
     */
    public void videoMergingCompleted() {
        progressVideoMerging.setProgress(100);
        dialog.dismiss();
    }

    public interface GeneratingVideoDialogListener extends
            EventListener {
        public void onWatermarkCompleted();
    }
}
