package com.evtalor.ezywatermarklite.NewDesign2021;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.ImageWatermarkMenu;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.TemplateGenerator;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.enums.FirebaseEvents;
import com.evtalor.ezywatermarklite.interfaces.OnRotationAngleChangedListener;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;
import com.evtalor.utils.Events;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Editing screen where watermarks are placed over an image or a video. It also plays the video and
 * saves the result as a template or sends it on to export.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private  Button mute_btn;

    private float[] matrixValuesForAlignment;
    private float xOffsetForAlignment;
    private Matrix tempMatrixForAlignment;
    /**
     * Static, so the mute state carries over to later instances of this screen, as the static
     * player does.
     */
    public static boolean muted=false;
    private static MediaPlayer mediaPlayer;
    private SurfaceHolder vidHolder;
    private String strVideoPath;
    private ProgressDialog progDailog;

    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    private MenuView addWatermarkMenuBottomSheet = null;
    private ImageWatermarkMenu imageWatermarkMenu = null;
    private View btnAddWatermarkMenu;
    /**
     * Read once when the activity object is built. Later changes to CommonMethods.fScreenHeight
     * are not picked up.
     */
    private final int screenHeightWithoutStatusBar = CommonMethods.fScreenHeight;

    private final float[] initValuesForAlignment = new float[2];
    private float xValueForAlignment = 0;
    private float yValueForAlignment = 0;
    private final ArrayList<String> watermarkTypesAdded = new ArrayList<>();
    private final ArrayList<WatermarkImageText> listWatermarkImageText= new ArrayList<>();
    private boolean isTemplate =false;
    private boolean isFromBatchWatermark =false;
    private String csTemplateName = "";
    private float canvasWidth = 0;
    private float canvasHeight = 0;
    private float fPreviousRotationAngle = 0;
    private EditText etMainTextChangeText;
    private ImageView btnPlayMainMenu;
    private OnEnterPressedListener onEnterPressedListener;
    private final Matrix savedMatrix = new Matrix();
    private Matrix objMatrix = new Matrix();
    private Matrix objSavedMatrix = new Matrix();
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    private WatermarkImageView objImageView;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddWatermarkMenu) {
            // The Lite check compares for exactly three watermarks. Below that, and in full
            // builds, the add menu opens.
            if (CommonMethods.isWatermarkLite(this) && listWatermarkImageText.size() == 3) {
                showDialog();
                return;
            } else {
                addWatermarkMenuBottomSheet.showMenu();
            }
        } else if (v.getId() == R.id.btnMainTextChangeTextDone) {
            closeSoftKeyBoard();
            onEditorActionClicked(KeyEvent.KEYCODE_ENTER, onEnterPressedListener);
        } else if (v.getId() == R.id.btnBack) {
            onBackPressed();
        } else if (v.getId() == R.id.mute_btn) {
            if (!muted) {
                mute_btn.setBackground(getResources().getDrawable(R.drawable.mute_sound));
                mediaPlayer.setVolume(0, 0);
                muted = true;
            } else {
                mute_btn.setBackground(getResources().getDrawable(R.drawable.unmute_sound));
                mediaPlayer.setVolume(1, 1);
                muted = false;
            }
        } else if (v.getId() == R.id.btnPlayMainMenu) {

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlayMainMenu.setImageDrawable(getResources().getDrawable(R.drawable.btn_play_icon));
                } else {
                    try {
                        mediaPlayer.start();
                        btnPlayMainMenu.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause_icon));
                        updateProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDisplay(vidHolder);
                                mediaPlayer.setDataSource(strVideoPath);
                                mediaPlayer.prepare();
                                mediaPlayer.setOnPreparedListener(this);

                                mediaPlayer.setOnCompletionListener(this);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }
            } else {
                // prepare() is synchronous and the listeners are attached after it returns. So
                // this tap only readies the player and does not start playback.
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDisplay(vidHolder);
                    mediaPlayer.setDataSource(strVideoPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(this);

                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (v.getId() == R.id.btnExport) {

            // Template mode saves a template. Any other mode goes to export.
            if (isTemplate) {
                Events.get().eventClick(FirebaseEvents.SavingTemplateFrom.label, FirebaseEvents.Create_Template.label, FirebaseEvents.Saved_Menu.label);
                startTemplateCreationProcess(new TemplateGenerator.TemplateGeneratorListener() {
                    @Override
                    public void onTemplateGenerated() {
                        // Success and failure end the same way, with the same "saved" toast and
                        // the same navigation.
                        onTemplateDone();
                    }

                    @Override
                    public void onTemplateGeneratedFail() {
                        onTemplateDone();
                    }

                    private void onTemplateDone() {

                        if (progDailog != null) {
                            progDailog.dismiss();
                        }
                        Toast.makeText(CanvasActivity.this, getString(R.string.ID_SAVED_TEMPLETE), Toast.LENGTH_SHORT).show();
                        // The 600 ms delay lets the toast appear before the next screen opens.
                        // Batch flows return to the batch screen, all others to the template list.
                        new Handler().postDelayed(() -> {

                            Intent intent;
                            if (isFromBatchWatermark) {
                                intent = new Intent(getActivity(), StartBatchWatermarkScreen.class);

                            } else {
                                intent = new Intent(getActivity(), TemplateActivity.class);
                            }
                            intent.putExtra("bFromNextScreens", true);
                            // If the target screen is already in the back stack, the screens above
                            // it, this one included, are finished.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("sendTemplateToBatch", isFromBatchWatermark);
                            startActivity(intent);

                        }, 600);
                    }
                });
            } else {
                // The thumbnail is built even when the list is empty and the error dialog is
                // shown.
                createTemplateThumbnail();
                if (listWatermarkImageText.size() > 0) {
                    startExportOrSaveActivity();

                } else {
                    dialogSettings(6, getString(R.string.ERROR), getString(R.string.errorMSg), null, "");

                }
            }
        }
    }

    /**
     * Needs at least one watermark. The name is asked for only when none is set and the name
     * prompt setting is on. Otherwise an empty name gets a generated one, and an existing name is
     * reused.
     */
    private void startTemplateCreationProcess(TemplateGenerator.TemplateGeneratorListener temp) {
        if (listWatermarkImageText.size() > 0) {
            removeGlobalLayoutListener();
            createTemplateThumbnail();
            if (csTemplateName.isEmpty() && Settings.get().getTemplateNameUIEnable()) {
                showTemplateNameDialog(temp);
            } else if (csTemplateName.isEmpty()) {
                csTemplateName = TemplateUtils.getNewTemplateName(this);
                saveTemplate(temp);
            } else {
                saveTemplate(temp);
            }
        } else {
            dialogSettings(8, getString(R.string.ERROR), getString(R.string.ID_ATLEAST_ONE_WATERMARK_FOR_SAVE), null, "");
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing added, the screen is left without a prompt. Image mode returns to the
        // previous screen and video mode jumps to HomeScreen. In any other mode the press does
        // nothing.
        if (watermarkTypesAdded.isEmpty() && listWatermarkImageText.isEmpty()) {
            if (CommonMethods.isImageWatermark(this)) {
                super.onBackPressed();
            } else if (CommonMethods.isVideoWatermark(this)) {
                Intent intent = new Intent(CanvasActivity.this, HomeScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else {
            // Unsaved watermarks exist, so leaving needs confirmation. The exits match the
            // no-change branch above.
            new AlertDialog.Builder(this, R.style.Theme_EzyWatermark_AlertDialogCustom)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.lost_changes_warning)
                    .setPositiveButton(R.string.YES, (di, i) -> {
                        if (CommonMethods.isImageWatermark(this)) {
                            super.onBackPressed();
                        } else if (CommonMethods.isVideoWatermark(this)) {
                            Intent intent = new Intent(CanvasActivity.this, HomeScreen.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.NO, null)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        addWatermarkMenuBottomSheet.handleOnActivityResult(requestCode,resultCode,data);
    }

    private void setImageWatermarkMenuListener() {
        imageWatermarkMenu.setListener(new ImageWatermarkMenu.ImageWatermarkMenuListener() {
            // -1 means the width has not been read yet. It is fetched once and cached for this
            // listener.
            private float screenWidth = -1;

            @Override
            public void onImageWatermarkTick(View view) {
                // A synthetic down/up pair at (0, 0) runs the view through the same handler as a
                // real tap.
                watermarkViewTouchListener.onTouch(view, MotionEvent.obtain(10, 10, MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                watermarkViewTouchListener.onTouch(view, MotionEvent.obtain(10, 10, MotionEvent.ACTION_UP, 0f, 0f, 0));

                showBottomBarWithSlideAnimation();
            }

            @Override
            public void onResizeImageWatermark(float incrementValue) {
                // -2 and -1 are sentinels that mark the start and the end of a resize gesture. Any
                // other value is a slider position.
                if (incrementValue == -2) {//start of resize
                    savedMatrix.set(objMatrix);
                } else if (incrementValue == -1) { //end of resize
                    postResizeImage();
                } else {
                    // Every step restarts from the snapshot taken at -2. The factor is therefore
                    // absolute for the whole gesture and does not compound across steps.
                    objMatrix.set(savedMatrix);
                    if (screenWidth == -1) {
                        screenWidth = CommonMethods.getScreenWidth(CanvasActivity.this);
                    }

                    float f = screenWidth * 0.1f;
                    // Maps the slider position linearly to a scale factor between 0.1 and 2.0. For
                    // a screen width of 1000: f = 100, so 0 gives 0.1, 0.5 gives (950 + 100) /
                    // 1000 = 1.05, and 1 gives 2.0.
                    float factorStep = (((screenWidth * 2) - f) * incrementValue + f) / screenWidth;

                    PointF centerPivot = getCenterPivotOfImageView(objImageView, objImageView.getMatrix());

                    resizeImage(factorStep, centerPivot);
                    objImageView.invalidate();

                }
            }

            @Override
            public void onMenuShown() {
                // imgAlpha times 100, rounded up. For example, 0.254 gives 26. A result of 0 or
                // below is shown as 100.
                int imgOpacity = (int) Math.ceil(textHashmap.get(objImageView.getId()).imgAlpha * 100.0);
                imageWatermarkMenu.setImageWatermarkOpacity(imgOpacity <= 0 ? 100 : imgOpacity);
                float[] v = new float[9];
                objMatrix.getValues(v);
                // atan2 of MSKEW_X over MSCALE_X, in degrees rounded to whole numbers, lies in
                // -180..180. Negative values get 360 added, so -90 becomes 270.
                float rotation = Math.round(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]) * (180 / Math.PI));
                if (rotation < 0) {
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    imageWatermarkMenu.setImageWatermarkRotation((int) (rotation + 360));
                } else {
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    imageWatermarkMenu.setImageWatermarkRotation((int) (rotation < 0 ? rotation + 360 : rotation));
                }
            }

            @Override
            public void onRotateWatermark(int progress) {
                float[] v = new float[9];
                objMatrix.getValues(v);
                float rotation = Math.round(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]) * (180 / Math.PI));
                if (rotation < 0) {
                    // fPreviousRotationAngle is taken from the matrix before the rotate call, so
                    // it holds the angle from before this change, in non-negative form.
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    progress += 360;
                    rotateImageWithSeekArkRotateDialler(progress);
                } else {
                    fPreviousRotationAngle = (rotation < 0 ? rotation + 360 : rotation);
                    float angle = (progress < 0 ? progress + 360 : progress);
                    rotateImageWithSeekArkRotateDialler((int) (angle));
                }
            }

            @Override
            public void onImageWatermarkDelete() {
                deleteCurrentImageWatermark();
            }

            @Override
            public void onIncreaseOpacity(TextView tvOpacity) {
                increaseImageWatermarkOpacity(tvOpacity);
            }

            @Override
            public void onDecreaseOpacity(TextView tvOpacity) {

                decreaseImageWatermarkOpacity(tvOpacity);
            }

            @Override
            public void onAlignImageTopLeft() {
                alignImageWatermarkTopLeft();
            }

            @Override
            public void onAlignImageTopCenter() {
                alignImageCenterTop();
            }

            @Override
            public void onAlignImageTopRight() {
                alignImageTopRight();
            }

            @Override
            public void onAlignImageCenter() {
                alignImageCenter();
            }

            @Override
            public void onAlignImageBottomLeft() {
                alignImageBottomLeft();
            }

            @Override
            public void onAlignImageBottomCenter() {
                alignImageCenterBottom();
            }

            @Override
            public void onAlignImageBottomRight() {
                alignImageBottomRight();
            }

            @Override
            public void onTextImageRotationClicked(OnRotationAngleChangedListener listener) {


                showKey_edittextChange("", getString(R.string.angles_in_degrees), InputType.TYPE_CLASS_NUMBER, angleText -> {

                    try {
                        // Values above 359 wrap, so 450 becomes 90. Java's remainder keeps the
                        // sign, so -30 stays -30. Empty, non-numeric or out-of-range input rotates
                        // to 0.
                        int angle = Integer.parseInt(angleText) % 360;
                        listener.onRotationAngleChanged(angle);
                        onRotateWatermark(angle);
                    } catch (NumberFormatException e) {
                        listener.onRotationAngleChanged(0);
                        onRotateWatermark(0);
                    }


                });

                // Posted to the main thread so the keyboard and focus are applied on a later pass,
                // not during this call.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {

                    showKeyboard(etMainTextChangeText);
                    etMainTextChangeText.requestFocus();
                });


            }
        });
    }

    /**
     * Maps the drawable bounds through the matrix and returns the centre, truncated to whole
     * pixels. Bounds of 200x100, scaled by 2 and moved by (50, 30), map to (50, 30, 450, 230),
     * giving a pivot of (250, 130).
     */
    private PointF getCenterPivotOfImageView(ImageView objImage, Matrix matrix) {
        Rect r = objImage.getDrawable().getBounds();
        RectF rect = new RectF(0, 0, r.width(), r.height());
        matrix.mapRect(rect);
        PointF pivot = new PointF();
        pivot.x = (int) (rect.width() / 2 + rect.left);
        pivot.y = (int) (rect.height() / 2 + rect.top);
        return pivot;
    }

    /**
     * Copies the image matrix with its translation zeroed. objImageViewRect then holds the scaled
     * and rotated size, and its left and top can be negative once rotation is applied. Does
     * nothing when no image watermark is selected.
     */
    private void preImageWatermarkAlignmentAdjustments() {
        if (objImageView == null)
            return;
        tempMatrixForAlignment = new Matrix();
        matrixValuesForAlignment = new float[9];
        objImageView.getImageMatrix().getValues(matrixValuesForAlignment);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);
        // The clamp is kept in canvasHeight, so later alignments also use the clamped height.
        if (screenHeightWithoutStatusBar < canvasHeight) {
            canvasHeight = screenHeightWithoutStatusBar;
        }
        xValueForAlignment = 0;
        yValueForAlignment = 0;
        matrixValuesForAlignment[Matrix.MTRANS_X] = 0;
        matrixValuesForAlignment[Matrix.MTRANS_Y] = 0;
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);
        Rect r = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, r.width(), r.height());
        tempMatrixForAlignment.mapRect(objImageViewRect);

        // The gap on each side of a horizontally centred canvas. A screen width of 1080 and a
        // canvas of 900 give 90.
        xOffsetForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
    }

    private RectF objImageViewRect;

    /**
     * Remaps the rect with the final matrix so it holds on-screen bounds. Both stored matrices are
     * synced so the next drag or resize starts from the aligned position.
     */
    private void postAlignmentValuesAdjustments() {
        Rect r = objImageView.getDrawable().getBounds();
        objImageViewRect = new RectF(0, 0, r.width(), r.height());
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);
        tempMatrixForAlignment.mapRect(objImageViewRect);
        objImageView.setImageMatrix(tempMatrixForAlignment);
        objMatrix.set(tempMatrixForAlignment);
        objSavedMatrix.set(tempMatrixForAlignment);
        objMatrix.set(objSavedMatrix);
        isImageAligned = true;
        layoutForAddingWatermarksOnRuntime.invalidate();
    }

    private void alignImageWatermarkTopLeft() {
        preImageWatermarkAlignmentAdjustments();

        // Assumes the canvas is centred on both axes. A 1080x1920 screen and a 900x1600 canvas
        // give 90 and 160, then 91 and 161 after the 1 px inset.
        xValueForAlignment = (CommonMethods.fScreenWidth - canvasWidth) / 2;
        yValueForAlignment = (screenHeightWithoutStatusBar - canvasHeight) / 2;

        float xPadding = 1;
        float yPadding = 1;

        xValueForAlignment = xValueForAlignment + xPadding;
        yValueForAlignment = yValueForAlignment + yPadding;

        // Subtracting the rect's left and top lines up the transformed edge, not the matrix
        // origin, with the target. A left of -20 and a target of 91 give a translation of 111.
        matrixValuesForAlignment[Matrix.MTRANS_X] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[Matrix.MTRANS_Y] = yValueForAlignment + (objImageViewRect.top * -1);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();
    }

    private void alignImageTopRight() {
        preImageWatermarkAlignmentAdjustments();

        // Right edge less the image width, moved in by 1 px. With a canvas of 900, an offset of 90
        // and a width of 300, the result is 689.
        xValueForAlignment = canvasWidth - objImageViewRect.width() + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar - canvasHeight) / 2;


        float xPadding = -1;
        float yPadding = 1;

        xValueForAlignment = xValueForAlignment + xPadding;
        yValueForAlignment = yValueForAlignment + yPadding;

        matrixValuesForAlignment[Matrix.MTRANS_X] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[Matrix.MTRANS_Y] = yValueForAlignment + (objImageViewRect.top * -1);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();
    }

    private void alignImageCenterTop() {
        preImageWatermarkAlignmentAdjustments();

        // The image is centred horizontally on the canvas. A canvas of 900, a width of 300 and an
        // offset of 90 give 391 after the +1.
        xValueForAlignment = (canvasWidth / 2) - (objImageViewRect.width() / 2) + xOffsetForAlignment;
        yValueForAlignment = (screenHeightWithoutStatusBar - canvasHeight) / 2;

        float xPadding = 1;
        float yPadding = 1;

        xValueForAlignment = xValueForAlignment + xPadding;
        yValueForAlignment = yValueForAlignment + yPadding;

        matrixValuesForAlignment[Matrix.MTRANS_X] = xValueForAlignment + (objImageViewRect.left * -1);
        matrixValuesForAlignment[Matrix.MTRANS_Y] = yValueForAlignment + (objImageViewRect.top * -1);
        tempMatrixForAlignment.setValues(matrixValuesForAlignment);

        postAlignmentValuesAdjustments();
    }


    /**
     * Reads the targets from the last xValueForAlignment, yValueForAlignment and objImageViewRect,
     * so those must be set first. X and Y run as two separate 2 s animators.
     */
    private void getAnimation() {
        initValuesForAlignment[0] = matrixValuesForAlignment[Matrix.MTRANS_X];
        matrixValuesForAlignment[Matrix.MTRANS_X] = (xValueForAlignment + (objImageViewRect.left * -1));

        initValuesForAlignment[1] = matrixValuesForAlignment[Matrix.MTRANS_Y];
        matrixValuesForAlignment[Matrix.MTRANS_Y] = (yValueForAlignment + (objImageViewRect.top * -1));

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(initValuesForAlignment[1], matrixValuesForAlignment[Matrix.MTRANS_Y]).setDuration(2000);
        valueAnimator.addUpdateListener((animator) -> {

            // Each listener writes only its own translation slot in the shared array and then
            // reapplies the whole matrix, so the two animations combine frame by frame.
            matrixValuesForAlignment[Matrix.MTRANS_Y] = (float) animator.getAnimatedValue();

            tempMatrixForAlignment.setValues(matrixValuesForAlignment);
            tempMatrixForAlignment.mapRect(objImageViewRect);
            objImageView.setImageMatrix(tempMatrixForAlignment);
            objMatrix.set(tempMatrixForAlignment);

            objSavedMatrix.set(tempMatrixForAlignment);
            objMatrix.set(objSavedMatrix);
        });
        valueAnimator.start();

        ValueAnimator valueAnimatorX = ValueAnimator.ofFloat(initValuesForAlignment[0], matrixValuesForAlignment[Matrix.MTRANS_X]).setDuration(2000);
        valueAnimatorX.addUpdateListener((animator) -> {

            matrixValuesForAlignment[Matrix.MTRANS_X] = (float) animator.getAnimatedValue();
            tempMatrixForAlignment.setValues(matrixValuesForAlignment);
            tempMatrixForAlignment.mapRect(objImageViewRect);
            objImageView.setImageMatrix(tempMatrixForAlignment);
            objMatrix.set(tempMatrixForAlignment);
            objSavedMatrix.set(tempMatrixForAlignment);

            objMatrix.set(objSavedMatrix);
        });
        valueAnimatorX.start();

    }


    private boolean isImageAligned = false;

}
