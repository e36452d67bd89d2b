/*
 * Wraps an AlertDialog that shows batch watermark progress as a count and a bar, and reports the
 * final result to an optional listener. show() must run first, because it builds the dialog and
 * binds the views used by updateProgress, batchWatermarkCompleted and dismiss. Back presses and
 * outside taps cannot close the dialog; only the done button or dismiss() close it.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezywatermark.R;

import java.util.EventListener;

public class BatchWatermarkProgressDialog {

    private final Activity activity;
    private AlertDialog dialog;
    /**
     * Stays null unless setListener is called; batchWatermarkCompleted checks for null before
     * calling it.
     */
    private BatchProgressListener batchProgressListener = null;

    private ProgressBar progressBatchWatermark;
    private TextView    textWatermarkProgress;
    private View layoutSavingProgress;

    public interface BatchProgressListener extends EventListener {

        void onWatermarkCompleted(String path);

        void onWatermarkFail();
    }

    public BatchWatermarkProgressDialog(Activity activity) {
        super();
        this.activity = activity;

    }

    public void setListener(BatchProgressListener listener) {
        this.batchProgressListener = listener;
    }

    public void show() {
        // The themed wrapper gives the dialog a light device-default dialog style, whatever the
        // activity's own theme is.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog));
        LayoutInflater inflater = activity.getLayoutInflater();

        dialog = dialogBuilder.create();
        final View dialogView = inflater.inflate(R.layout.dialog_batch_watermark_progress, null);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setView(dialogView);

        TextView textWatermarkProgressMsg = dialogView.findViewById(R.id.txtMsg);
        textWatermarkProgressMsg.setText(R.string.BATCH_WATERMARK_PROCESSING_MESSAGE);

        textWatermarkProgress = dialogView.findViewById(R.id.textPhotosProgress);

        layoutSavingProgress = dialogView.findViewById(R.id.layoutSavingProgress);

        progressBatchWatermark = dialogView.findViewById(R.id.progressBulkWatermark);
        // The bar starts at 30 of 100 until the first updateProgress call replaces both the value
        // and the maximum.
        progressBatchWatermark.setMax(100);
        progressBatchWatermark.setIndeterminate(false);
        progressBatchWatermark.setProgress(30);

        View doneButton = dialogView.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(v -> dialog.dismiss());

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Touches views directly without posting, so call it on the UI thread. For example, (3, 10)
     * sets the progress to 3, then the maximum to 10, which gives a 30% bar and the text "3/10".
     */
    public void updateProgress(int currentImage, int totalImages) {
        Log.d("AtoZ", "updateProgress: " + currentImage + "/" + totalImages);
        progressBatchWatermark.setProgress(currentImage);
        progressBatchWatermark.setMax(totalImages);
        textWatermarkProgress.setText(currentImage + "/" + totalImages);
    }

    public void batchWatermarkCompleted(boolean isWatermarkSuccess, String path) {
        // Hides the progress section whatever the result, then reports success with the output
        // path or reports failure.
        layoutSavingProgress.setVisibility(View.GONE);

        if (batchProgressListener != null) {
            if (isWatermarkSuccess)
                batchProgressListener.onWatermarkCompleted(path);
            else
                batchProgressListener.onWatermarkFail();
        }
    }

    public void dismiss() {
        // Skips dismissal while the activity is finishing or destroyed. The work is posted to the
        // UI thread, so this can be called from a worker thread.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> dialog.dismiss());
        }
    }
}
