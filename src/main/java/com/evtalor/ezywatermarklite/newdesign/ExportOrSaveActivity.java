package com.evtalor.ezywatermarklite.newdesign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.ImageWatermarkService;
import com.evtalor.ezywatermarklite.Utils.MyPreferences;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.services.WatermarkVideoService;

/**
 * Runs the export of the canvas and shows how it ends. CanvasActivity opens it with
 * "imageParcelable" for a photo, or with "videoPath", "isCanvasUpdated", "videoImagePath" and
 * "isImageWatermark" for a video. The export services report back by broadcast while the screen is
 * open, and the photo service's notification reopens it with "isFromService" and the result
 * extras ("isCompleted", "isFailed", "SavedImagePath").
 */
public class ExportOrSaveActivity extends BaseActivity {

    /**
     * TwitterShare shows this view again when a share ends. It is the saved-image view of the
     * open export screen, and null while none is open.
     */
    public static View WM_ExportORSave_Twitter_or_Youtube_RightImageView;

    private static final String ACTION_PHOTO_LITE = "com.ezywatermark.singlewatermark.photoLite";
    private static final String ACTION_PHOTO_PRO = "com.ezywatermark.singlewatermark.photoPro";
    private static final String ACTION_VIDEO_LITE = "com.ezywatermark.singlewatermark.video";
    private static final String ACTION_VIDEO_PRO = "com.ezywatermark.singlewatermark.videoPro";

    private ImageView ivSavedImage;
    private ProgressBar progressExport;
    private TextView tvStatus;
    private MyPreferences myPreferences;

    /**
     * Photo broadcasts carry "isCompleted"/"isFailed"; video broadcasts carry "listenerType".
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String listenerType = intent.getStringExtra("listenerType");
            if (listenerType == null) {
                showImageServiceResult(intent);
            } else if (listenerType.equals("onProgress")) {
                showProgress(getString(R.string.id_watermark_in_progress), intent.getIntExtra("progress", 0));
            } else if (listenerType.equals("onCompleted")) {
                showVideoResult(intent.getStringExtra("resultVideoPath"));
            } else if (listenerType.equals("onFailed")) {
                showFailure(intent.getStringExtra("failedMsg"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_or_save);
        ivSavedImage = findViewById(R.id.ivExportSavedImage);
        progressExport = findViewById(R.id.progressExport);
        tvStatus = findViewById(R.id.tvExportStatus);
        WM_ExportORSave_Twitter_or_Youtube_RightImageView = ivSavedImage;
        myPreferences = new MyPreferences(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PHOTO_LITE);
        intentFilter.addAction(ACTION_PHOTO_PRO);
        intentFilter.addAction(ACTION_VIDEO_LITE);
        intentFilter.addAction(ACTION_VIDEO_PRO);
        // Registered before any export starts, so no result can arrive unheard.
        ContextCompat.registerReceiver(this, exportReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (savedInstanceState == null || getIntent().getBooleanExtra("isFromService", false)) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exportReceiver);
        if (WM_ExportORSave_Twitter_or_Youtube_RightImageView == ivSavedImage) {
            WM_ExportORSave_Twitter_or_Youtube_RightImageView = null;
        }
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("isFromService", false)) {
            showImageServiceResult(intent);
        } else if (!intent.getBooleanExtra("isImageWatermark", true)) {
            startVideoExport(intent);
        } else if (intent.hasExtra("imageParcelable")) {
            startImageExport(intent);
        }
    }

    /**
     * ImageWatermarkService reports through the photo broadcast and, when done, its notification.
     * It is started as a plain service: with no watermarks it saves without going to the
     * foreground.
     */
    private void startImageExport(Intent intent) {
        showProgress(getString(R.string.id_watermarking_image_msg), -1);
        Intent serviceIntent = new Intent(this, ImageWatermarkService.class);
        serviceIntent.putExtra("imageParcelable", intent.getSerializableExtra("imageParcelable"));
        try {
            startService(serviceIntent);
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "startImageExport()", "Could not start the image export", e, true);
            showFailure(null);
        }
    }

    /**
     * Burns the canvas overlay ("videoImagePath") into the video through WatermarkVideoService.
     * While a single-video export is already running, this screen only follows its broadcasts.
     */
    private void startVideoExport(Intent intent) {
        showProgress(getString(R.string.id_watermark_in_progress), 0);
        if (myPreferences.getIsSingleVideoWatermarking() && CommonMethods.isServiceRunning(this, WatermarkVideoService.class)) {
            return;
        }
        String csVideoPath = intent.getStringExtra("videoPath");
        String csWatermarkImagePath = intent.getStringExtra("videoImagePath");
        String csResultVideoPath = Common.getT_EzyWaterMarkVideoPath(this);
        String csBitRate = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(csVideoPath);
            csBitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "startVideoExport()", "Could not read the video bitrate", e, true);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        myPreferences.setIsSingleVideoWatermarking(true);
        myPreferences.setIsCanvasUpdated(intent.getBooleanExtra("isCanvasUpdated", false));
        myPreferences.setVideoPath(csVideoPath);
        myPreferences.setSavedVideoImagePath(csWatermarkImagePath);
        myPreferences.setSavedVideoPath(csResultVideoPath);
        // Held while the export runs, so the screen can be reopened with the same request.
        getApp().watermarkExportOrSaveActivityIntentDuringWatermarkingProcess = intent;
        try {
            WatermarkVideoService.forSingleVideo(this, csVideoPath, csWatermarkImagePath, csResultVideoPath, csBitRate);
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "startVideoExport()", "Could not start the video export", e, true);
            myPreferences.resetVideoWatermark();
            getApp().watermarkExportOrSaveActivityIntentDuringWatermarkingProcess = null;
            showFailure(null);
        }
    }

    /**
     * A photo result, from the broadcast or from the notification intent. A broadcast with
     * neither flag only says that the export has started.
     */
    private void showImageServiceResult(Intent intent) {
        if (intent.getBooleanExtra("isFailed", false)) {
            showFailure(null);
        } else if (intent.getBooleanExtra("isCompleted", false)) {
            showImageResult(intent.getStringExtra("SavedImagePath"));
        } else {
            showProgress(getString(R.string.id_watermarking_image_msg), -1);
        }
    }

    /**
     * percent below 0 shows an indeterminate bar.
     */
    private void showProgress(String message, int percent) {
        progressExport.setVisibility(View.VISIBLE);
        progressExport.setIndeterminate(percent < 0);
        if (percent >= 0) {
            progressExport.setProgress(percent);
            message = message + " " + percent + "%";
        }
        tvStatus.setText(message);
    }

    private void showImageResult(String csSavedImagePath) {
        progressExport.setVisibility(View.GONE);
        tvStatus.setText(R.string.id_image_watermark_success_msg);
        if (csSavedImagePath != null) {
            ivSavedImage.setImageBitmap(decodeForScreen(csSavedImagePath));
        }
    }

    private void showVideoResult(String csResultVideoPath) {
        progressExport.setVisibility(View.GONE);
        tvStatus.setText(R.string.id_video_watermark_success_msg);
        if (csResultVideoPath == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(csResultVideoPath);
            ivSavedImage.setImageBitmap(retriever.getFrameAtTime());
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "showVideoResult()", "Could not read a frame of the saved video", e, true);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void showFailure(String csMessage) {
        progressExport.setVisibility(View.GONE);
        ivSavedImage.setImageDrawable(null);
        tvStatus.setText(csMessage != null && !csMessage.isEmpty() ? csMessage : getString(R.string.id_an_error_occured_during_watermark));
    }

    /**
     * Decodes the saved image at no more than about the screen's longer side; null if it cannot
     * be decoded.
     */
    private Bitmap decodeForScreen(String path) {
        BitmapFactory.Options options = CommonMethods.getBitmapOptions(path);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
