/*
 * Reuses the batch progress layout for videos. It retitles the layout, uses the bar for the merge
 * percentage of the current video, and uses the counter text for the video index. When the batch
 * completes, it hides the progress section and notifies the listener one second later. The update
 * and completion methods post to the UI thread, so background code can call them. show() must be
 * called first, because it assigns every view field those methods use.
 */
package com.evtalor.ezywatermarklite.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.ezywatermark.R;

import java.util.EventListener;

public class BatchWatermarkVideoDialog {

    Activity activity;
    private AlertDialog dialog;
    /**
     * Stays null unless setListener is called; the delayed completion callback checks for null.
     */
    private BatchProgressListener batchProgressListener = null;

    private ProgressBar progressBatchWatermark;
    private TextView    textWatermarkProgress;
    private LinearLayout layoutSavingProgress;
    private LinearLayout layoutVideosSaved;
    private TextView    textTitle;

    public interface BatchProgressListener extends EventListener
    {
        void onWatermarkCompleted();
    }

    public BatchWatermarkVideoDialog(Activity activity) {
        super();
        this.activity = activity;

    }

    public void setListener(BatchProgressListener listener)
    {
        this.batchProgressListener = listener;
    }

    public void show()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light_Dialog));
        LayoutInflater inflater = activity.getLayoutInflater();

        dialog = dialogBuilder.create();
        final View dialogView = inflater.inflate(R.layout.dialog_batch_watermark_progress, null);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setView(dialogView);

        textWatermarkProgress = dialogView.findViewById(R.id.textPhotosProgress);
        textTitle = dialogView.findViewById(R.id.textSavingPhotos);

        // The shared layout's heading is replaced so it describes videos instead of photos.
        textTitle.setText(R.string.saving_videos);

        layoutSavingProgress = dialogView.findViewById(R.id.layoutSavingProgress);
        layoutVideosSaved = dialogView.findViewById(R.id.layoutImagesSaved);

        TextView textWatermarkProgressMsg = dialogView.findViewById(R.id.txtMsg);
        textWatermarkProgressMsg.setText(R.string.BATCH_WATERMARK_PROCESSING_MESSAGE);

        progressBatchWatermark = dialogView.findViewById(R.id.progressBulkWatermark);
        // The maximum stays at 100, so values passed to updateCurrentVideoMergingProgress act as a
        // percentage of the current video.
        progressBatchWatermark.setMax(100);
        progressBatchWatermark.setIndeterminate(false);
        progressBatchWatermark.setProgress(0);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Posts to the UI thread so a merge callback running on another thread can move the bar.
     */
    public void updateCurrentVideoMergingProgress(int nProgress)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBatchWatermark.setProgress(nProgress);
            }
        });
    }

    public void updateMergedVideos(int nCurrentVideo, int nTotalVideos)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counts above the total are ignored. A count of 0 is shown as 1, so (0, 5) and
                // (1, 5) both display "(1/5)", while (2, 5) displays "(2/5)".
                if(nCurrentVideo <= nTotalVideos)
                {
                    if(nCurrentVideo == 0)
                        textWatermarkProgress.setText("("+String.valueOf(nCurrentVideo+1)+"/"+String.valueOf(nTotalVideos)+")");
                    else
                        textWatermarkProgress.setText("("+String.valueOf(nCurrentVideo)+"/"+String.valueOf(nTotalVideos)+")");
                }
            }
        });
    }

    /**
     * Unlike the update methods, this does not post to the UI thread, so call it on the UI thread
     * after show().
     */
    public void dismissDialog()
    {
        dialog.dismiss();
    }

    public void batchWatermarkCompleted()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the progress section right away, and the listener runs one second later.
                layoutSavingProgress.setVisibility(View.GONE);

                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the delayed callback also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(batchProgressListener != null)
                            batchProgressListener.onWatermarkCompleted();
                    }
                },1000);
            }
        });
    }
}
