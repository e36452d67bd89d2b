package com.evtalor.ezywatermarklite.NewDesign2021;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtalor.ads.BannerAd;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImage;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.parcable.WatermarkImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkTextParcelable;
import com.evtalor.ezywatermarklite.templates.TemplateData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Screen that shows a video on a SurfaceView under a layer of movable watermark views. It controls
 * playback through a seek bar and captures the watermark layer as bitmaps.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {
    private ImageView imageviewCanvas;
    private SeekBar mediaSeekBar;
    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    private RectF objImageViewRect;
    private RelativeLayout rlAdLayout;
    private PointF objStart;
    private TextView txtvMainMenuVideoProgress;
    private WatermarkImageView objImageView;
    private String strVideoPath;
    private String sSavedImagePaths;
    private SurfaceHolder vidHolder;
    private final Handler updateProgressBarHandler = new Handler();
    private ProgressBar progressBar;
    private ImageView btnPlayMainMenu;
    private ImageView imageAppLogoVideo = null;
    private static MediaPlayer mediaPlayer;
    private int syncProgress;
    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    private RelativeLayout.LayoutParams params = null;
    private float newCanvasWidth = 0;
    private float canvasHeight = 0;
    private int indexPos = -1;
    private final Matrix savedMatrix = new Matrix();
    private Matrix objMatrix = new Matrix();
    private Matrix objSavedMatrix = new Matrix();
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    private Bitmap bitmap;

    public void createTemplateThumbnail() {
        Logger.errorLog("ezyWM", "MainActivity:Creating Template Thumbnail", true);
        // The logo view is hidden for the whole capture and shown again afterwards, even when no
        // bitmap is made.
        if (imageAppLogoVideo != null) {
            imageAppLogoVideo.setVisibility(View.INVISIBLE);
        }
        View viewMain = null;
        boolean isCanvasChangedFoundAndVisible = false;
        bitmap = null;
        if (layoutForAddingWatermarksOnRuntime != null) {
            for (int i = 0; i < layoutForAddingWatermarksOnRuntime.getChildCount(); i++) {
                viewMain = layoutForAddingWatermarksOnRuntime.getChildAt(i);
                if (viewMain.getId() == R.id.imageViewCanvas) {
                    viewMain.setVisibility(View.GONE);
                    isCanvasChangedFoundAndVisible = true;
                    break;
                }
            }
            if (viewMain != null && isCanvasChangedFoundAndVisible) {
                // The layout must already be measured: zero width or height makes
                // Bitmap.createBitmap throw. If no child has the canvas id, bitmap stays null.
                bitmap = Bitmap.createBitmap(layoutForAddingWatermarksOnRuntime.getWidth(), layoutForAddingWatermarksOnRuntime.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                layoutForAddingWatermarksOnRuntime.draw(c);
                viewMain.setVisibility(View.VISIBLE);
                Logger.errorLog("ezyWM", "MainActivity:Template Thumbnail successfully created", true);
            }
        } else {
            Logger.errorLog("ezyWM", "MainActivity:Template Thumbnail is null", true);
        }
        if (imageAppLogoVideo != null) {
            imageAppLogoVideo.setVisibility(View.VISIBLE);
        }
        Logger.errorLog("ezyWM", "MainActivity:Template Thumbnail Created Successfully", true);
    }

    public void createImageForMerging() {
        Logger.errorLog("ezyWM", "MainActivity: creating Image for Merging:createImageForMerging", true);
        View viewTemp = null;
        bitmap = null;
        boolean isImageViewTempCanvasVisible = false;
        if (layoutForAddingWatermarksOnRuntime == null) return;
        for (int i = 0; i < layoutForAddingWatermarksOnRuntime.getChildCount(); i++) {
            viewTemp = layoutForAddingWatermarksOnRuntime.getChildAt(i);
            // Matches the child whose id equals imageviewCanvas's id. Only that first match is
            // hidden and later restored.
            if (("" + viewTemp.getId()).equalsIgnoreCase("" + imageviewCanvas.getId())) {
                // The canvas image view is hidden before drawing, so the capture holds only the
                // watermark views over a transparent ARGB_8888 background.
                viewTemp.setVisibility(View.GONE);
                isImageViewTempCanvasVisible = true;
                break;
            }
        }
        if (viewTemp != null && isImageViewTempCanvasVisible) {
            bitmap = Bitmap.createBitmap(layoutForAddingWatermarksOnRuntime.getWidth(), layoutForAddingWatermarksOnRuntime.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            layoutForAddingWatermarksOnRuntime.draw(c);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // crop the centered canvas area out of the full-screen layout
            float cropViewHeight = (CommonMethods.fScreenHeight - canvasHeight) / 2;
            float cropViewWidth = (CommonMethods.fScreenWidth - newCanvasWidth) / 2;
            Bitmap noInjection = Bitmap.createBitmap(bitmap, (int) cropViewWidth,
                    (int) cropViewHeight, (int) newCanvasWidth, (int) canvasHeight);
            noInjection.compress(Bitmap.CompressFormat.PNG, 60, bs);
            // A fixed file name in the app's files directory, so each call overwrites the previous
            // merge image.
            File file = new File(getApplicationContext().getFilesDir() + "/" + ".EzyWatermarktestimage.png");
            try {
                file.createNewFile();
                sSavedImagePaths = file.getAbsolutePath();

                FileOutputStream fos = new FileOutputStream(file);

                fos.write(bs.toByteArray());
                fos.close();
            } catch (IOException e) {
                Logger.writeExceptionLog(getClass().getSimpleName(), "createImageForMerging()", "IOException", e, true);
            }
            // The canvas view is restored only after the layout has been drawn into the bitmap.
            viewTemp.setVisibility(View.VISIBLE);
        }

    }

    private ArrayList<WatermarkParcelable> getWatermarkList() {
        ArrayList<WatermarkParcelable> selectedWatermarksList = new ArrayList<>();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(i);
            // Entries keep list order, and the index i is passed to the text parcelable. Image
            // entries override the rect with the image view's mapped rect.
            WatermarkParcelable objParcelable = new WatermarkParcelable(objWatermarkImageText, objWatermarkImageText.getWatermarkLogoPath(), objWatermarkImageText.getStrWatermarkTypeName(), objWatermarkImageText.getWatermarkAlpha(), objWatermarkImageText.getWatermarkRect());
            if (objWatermarkImageText.getObjWatermarkImage() != null) {
                WatermarkImageParcelable objParcelableImage = new WatermarkImageParcelable(objWatermarkImageText.getObjWatermarkImage(), objWatermarkImageText.getObjWatermarkImage().getImageViewRectSize());
                objParcelable.setWatermarkImage(objParcelableImage);
                objParcelable.setWatermarkRect(objWatermarkImageText.getObjRectFImaveView());
            }
            if (objWatermarkImageText.getObjWatermarkText() != null) {
                WatermarkTextParcelable objParcelableText = new WatermarkTextParcelable(this, i, objWatermarkImageText.getObjWatermarkText());
                objParcelable.setWatermarkText(objParcelableText);
                objParcelable.setPointTextView(objWatermarkImageText.getObjPointTextView());
            }

            selectedWatermarksList.add(objParcelable);
        }
        return selectedWatermarksList;
    }

    private void showAdsOnLiteVersion() {
        // No banner is loaded for the pro version or when ads are disabled.
        if (CommonMethods.isWatermarkPro(this) || Settings.get().areAdsDisabled()) {
            return;
        }
        BannerAd bannerAd = new BannerAd(this);
        bannerAd.loadBannerAd(() -> {
            View adView = bannerAd.getBannerAd();
            if (null == adView) {
                return;
            }
            // A view can have only one parent, and adding it to rlAdLayout while it is attached
            // elsewhere would throw IllegalStateException.
            if (null != adView.getParent() && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlAdLayout.removeAllViews();
            rlAdLayout.addView(adView, lp);
        });
    }

    private boolean isTextType(String strWatermarkTypeName) {
        // Case-insensitive comparison. A null name throws NullPointerException.
        return strWatermarkTypeName.equalsIgnoreCase(TextType.SIMPLE.getTextValue()) || strWatermarkTypeName.equalsIgnoreCase(TextType.DATE.getTextValue());
    }

    interface OnEnterPressedListener {
        void onEnterPressed(String text);
    }
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
    private void resizeImage(float scale, PointF pivotPoint) {

        // Scaling starts again from savedMatrix, so scale is relative to the matrix saved at
        // gesture start, not cumulative across calls.
        objMatrix.set(savedMatrix);
        Rect re = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, re.width(), re.height());
        objMatrix.mapRect(objImageViewRect);

        objMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
        // When indexPos is set, a TemplateData entry must exist for this view id, or the array
        // writes throw NullPointerException. The entry records the pivot, the scale and the
        // drawable's width and height.
        if (indexPos != -1) {
            TemplateData html = textHashmap.get(objImageView.getId());
            html.Transformations[0] = pivotPoint.x;
            html.Transformations[1] = pivotPoint.y;
            html.Transformations[2] = scale;
            html.Transformations[3] = re.width();
            html.Transformations[4] = re.height();
            html.Transformations[10] = 1;
        }
        objImageViewRect = new RectF(0, 0, re.width(), re.height());
        objMatrix.mapRect(objImageViewRect);
        objImageView.setImageMatrix(objMatrix);
        int currentViewId = objImageView.getId();
        // Every watermark entry whose image view has this view's id receives the new matrix and
        // mapped rect.
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImage objWatermarkImage = listWatermarkImageText.get(i).getObjWatermarkImage();
            if (objWatermarkImage != null && objWatermarkImage.getWatermarkImageView().getId() == currentViewId) {
                objWatermarkImage.setImageviewWater(objImageView);
                objWatermarkImage.setImageViewRect(objImageViewRect);
                objWatermarkImage.setMatrix(objMatrix);
                objWatermarkImage.setStart(objStart);
                objWatermarkImage.setSavedMatrix(objSavedMatrix);
                listWatermarkImageText.get(i).setObjRectFImaveView(objImageViewRect);
            }
        }
        objImageView.setImageMatrix(objMatrix);
    }

    /**
     * Recomputes the mapped rect from the current objMatrix and copies it, the start point and the
     * view's centre pivot into each matching entry and its TemplateData.
     */
    private void postResizeImage() {
        Rect re = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, re.width(), re.height());
        objMatrix.mapRect(objImageViewRect);
        float[] valuesObjMatrix = new float[9];
        objMatrix.getValues(valuesObjMatrix);
        int currentViewId = objImageView.getId();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {

            WatermarkImageText objWatermarkImage1 = listWatermarkImageText.get(i);
            // Text-only entries have no image and are skipped.
            if (objWatermarkImage1.getObjWatermarkImage() == null) continue;
            if (objWatermarkImage1.getObjWatermarkImage().getWatermarkImageView().getId() == currentViewId) {
                PointF objpointImagePivot = getCenterPivotOfImageView(objImageView, objImageView.getMatrix());
                WatermarkImage objWatermarkImage = objWatermarkImage1.getObjWatermarkImage();
                objWatermarkImage.setImageviewWater(objImageView);
                objWatermarkImage.setImageViewRect(objImageViewRect);
                objWatermarkImage.setMatrix(objMatrix);
                objWatermarkImage.setStart(objStart);
                objWatermarkImage.setSavedMatrix(objSavedMatrix);

                objWatermarkImage1.setObjRectFImaveView(objImageViewRect);

                TemplateData html = textHashmap.get(objImageView.getId());

                html.img_PointXY[0] = objStart.x;
                html.img_PointXY[1] = objStart.y;
                // img_rect_map2 is stored as left, right, top, bottom, not in RectF order.
                html.img_rect_map2[0] = objImageViewRect.left;
                html.img_rect_map2[1] = objImageViewRect.right;
                html.img_rect_map2[2] = objImageViewRect.top;
                html.img_rect_map2[3] = objImageViewRect.bottom;
                html.Transformations[0] = objpointImagePivot.x;
                html.Transformations[1] = objpointImagePivot.y;
                html.Transformations[3] = objImageView.getDrawable().getBounds().width();
                html.Transformations[4] = objImageView.getDrawable().getBounds().height();
                html.Transformations[5] = objStart.x;
                html.Transformations[6] = objStart.y;
                html.Transformations[8] = objpointImagePivot.x;
                html.Transformations[9] = objpointImagePivot.y;
                html.Transformations[10] = 1;
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.e(".......................", "..................");
        Log.e(" onProgressChanged ", " onProgressChanged ");
        Log.e(" seekBar ", seekBar.getProgress() + "");
        Log.e(" progress ", progress + " ");
        Log.e(" fromUser ", fromUser + " ");
        Log.e(".......................", "..................");

        // A position stored by the touch callbacks is applied once, on the next non-user change,
        // and then cleared. Because 0 means nothing pending, position 0 is never replayed this
        // way.
        if (syncProgress > 0 && !fromUser) {
            int prog = syncProgress;
            syncProgress = 0;

            Log.e(".......................", "..................");
            Log.e(" progress........ ", " progress...... " + prog);
            Log.e(".......................", "..................");

            // Progress is in milliseconds, the unit MediaPlayer.seekTo expects.
            mediaPlayer.seekTo(prog);

            String durationText = CommonMethods.millisecondTime(prog).trim();

            txtvMainMenuVideoProgress.setText(durationText);

            progress = prog;
        }
        if (fromUser) {

            mediaPlayer.seekTo(progress);
            String durationText = CommonMethods.millisecondTime(progress).trim();

            txtvMainMenuVideoProgress.setText(durationText);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Records the touch position for the sync step in onProgressChanged, then seeks and
        // restarts progress updates right away.
        syncProgress = seekBar.getProgress();

        int currentProgress = seekBar.getProgress();

        mediaSeekBar.setProgress(currentProgress);

        mediaPlayer.seekTo(currentProgress);

        String durationText = CommonMethods.millisecondTime(currentProgress).trim();

        txtvMainMenuVideoProgress.setText(durationText);

        updateProgressBar();
    }

    public void updateProgressBar() {
        // A delay of 0 queues the task on the main looper without running it inline.
        updateProgressBarHandler.postDelayed(mUpdateTimeTask, 0L);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        syncProgress = seekBar.getProgress();
        int currentProgress = seekBar.getProgress();
        mediaSeekBar.setProgress(currentProgress);
        mediaPlayer.seekTo(currentProgress);
        String durationText = CommonMethods.millisecondTime(currentProgress).trim();
        txtvMainMenuVideoProgress.setText(durationText);

        updateProgressBar();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        txtvMainMenuVideoProgress.setText("00:00:00");
        mediaSeekBar.setProgress(0);
        // Stops periodic progress updates so the reset seek bar is not moved again after playback
        // ends.
        updateProgressBarHandler.removeCallbacks(mUpdateTimeTask);
        btnPlayMainMenu.setBackgroundResource(R.drawable.btn_play_icon);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Failures here are only printed, and the player stays in whatever state it reached.
        try {

            mp.setScreenOnWhilePlaying(true);

            txtvMainMenuVideoProgress.setText(CommonMethods.millisecondTime(0L).trim());

            mediaSeekBar.setProgress(0);

            // start() then pause() leaves the player in the Paused state at the beginning rather
            // than merely Prepared.
            mp.start();

            mp.pause();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {

            // mediaPlayer is static, so it is shared by every instance of this activity. This
            // player is configured but not prepared here.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(vidHolder);
            mediaPlayer.setDataSource(strVideoPath);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Replaces the player created in surfaceCreated. prepare() blocks the calling thread
            // until onPrepared has been delivered.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(vidHolder);
            mediaPlayer.setDataSource(strVideoPath);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {

            // If no player exists, the resulting exception is caught and only printed.
            mediaPlayer.release();
            mediaPlayer = null;

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
