package com.evtalor.ezywatermarklite.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtalor.App;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.enums.MaintainImageResolution;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.ExportOrSaveActivity;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils.FileUtils;
import com.evtalor.ezywatermarklite.parcable.IntentImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WMRect;
import com.evtalor.ezywatermarklite.parcable.WatermarkParcelable;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateData;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class ImageWatermarkService extends Service {

    /**
     * Show toast on required activity
     *
     * @param mContext that particular activity
     * @param msg      Showing string
     */
    public void ShowToast(final Context mContext, final String msg) {
        // Toast must be shown from a looper thread; this method is called from the worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public enum ServiceLifecycleTrigger {
        STARTED,
        ENDED
    }

    int checkForToast = 0;

    /**
     * List of watermark elements
     */
    private List<WatermarkParcelable> watermarksList = new ArrayList<>();
    private File fRecentlySavedImage = null;
    private Mat opencvCanvasImage = null;
    private WatermarkParcelable watermarkImageText = null;
    private String csCanvasImagePath, csSavedImagePath;
    /**
     * Canvas bounds in view coordinates; the canvas Mat itself is in image pixels.
     */
    RectF canvasViewRect = null;
    WMRect canvasViewRectIntent = null;
    /**
     * Canvas-pixel position of the current watermark's top-left corner, set by
     * getResizeWatermarkPosition.
     */
    Point pixelOffset = null;
    /**
     * -1 until the loop starts. The value 0 marks the last entry and triggers the final save.
     */
    int currentWatermarkIndex = -1;
    /**
     * True while the image part of the current entry is being merged.
     */
    boolean isImagePass = false;
    public HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    boolean isOldTemplate = false;
    TempBean oldTempBean = null;
    /**
     * Must match the id the channel was created with in createNotificationChannel.
     */
    private static final String CHANNEL_ID = "BatchWatermark2";
    private IntentImageParcelable intentImageParcelable;

    @Override
    public void onCreate() {
        // The service is being created
        Intent lifecycleIntent = new Intent("IMAGE_WATERMARK_SERVICE");
        // Local listeners watch the action "IMAGE_WATERMARK_SERVICE" and read this extra to learn
        // that the service started. onDestroy sends ENDED under the same key.
        lifecycleIntent.putExtra("IMAGE_WATERMARK_SERVICE__SERVICE_LIFECYCLE_TRIGGER", ImageWatermarkService.ServiceLifecycleTrigger.STARTED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(lifecycleIntent);
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
        Intent lifecycleIntent = new Intent("IMAGE_WATERMARK_SERVICE");
        lifecycleIntent.putExtra("IMAGE_WATERMARK_SERVICE__SERVICE_LIFECYCLE_TRIGGER", ImageWatermarkService.ServiceLifecycleTrigger.ENDED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(lifecycleIntent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        checkForToast = 0;
        // Each start command runs on its own new thread. All such threads share this single
        // instance's fields.
        new Thread(() -> startProcess(intent)).start();
        // 2 is Service.START_NOT_STICKY: if the process is killed, the system does not recreate
        // the service to redeliver this work.
        return 2;
    }

    synchronized void startProcess(Intent intent) {
        // A run that failed leaves its canvas and index behind; a queued run starts afresh.
        if (opencvCanvasImage != null) {
            opencvCanvasImage.release();
            opencvCanvasImage = null;
        }
        currentWatermarkIndex = -1;
        // Without extras, the fields keep whatever an earlier start command set, and the
        // notification channel is not created by this call.
        if (intent.getExtras() != null) {
            intentImageParcelable = (IntentImageParcelable) intent.getSerializableExtra("imageParcelable");
            watermarksList = intentImageParcelable.watermarksList;
            templateJsonFile = intentImageParcelable.templateJsonFile;
            csCanvasImagePath = intentImageParcelable.strCanvasImagePath;
            canvasViewRectIntent = intentImageParcelable.canvasViewRect;
            textHashmap = intentImageParcelable.textHashmap;
            isOldTemplate = intentImageParcelable.isOldTemplate;
            oldTempBean = intentImageParcelable.oldTempBean;
            // The serializable WMRect is copied into a RectF. The geometry methods below read
            // canvasViewRect, not canvasViewRectIntent.
            canvasViewRect = new RectF(canvasViewRectIntent.left, canvasViewRectIntent.top, canvasViewRectIntent.right, canvasViewRectIntent.bottom);
            createNotificationChannel();
        }
        startWatermarkProcess();
    }

    /**
     * This method will start watermark processing and control the watermark process
     */
    private void startWatermarkProcess() {
        // With no watermarks, the canvas is saved as is and success is reported directly.
        // startForeground is never called on this path.
        if (watermarksList.size() == 0) {
            if (saveCanvasAndReport()) {
                runOnUiThread(() -> Toast.makeText(ImageWatermarkService.this, getString(R.string.export_saved_successfully), Toast.LENGTH_SHORT).show());
            }
            return;
        }

        // Called with false before the loop so that startForeground(1, ...) runs while the worker
        // thread is busy.
        sendNotification(false);

        // Entries are applied from the last index down to 0. Later list entries are therefore
        // drawn first, and entry 0, overlaid last, ends up on top. The canvas Mat is loaded by the
        // first entry that needs it and kept in opencvCanvasImage across iterations. Reaching
        // index 0 inside addRotatedWatermarkOnCanvasImage writes the output file and, when that
        // succeeds, sends the success notification.
        for (int i = watermarksList.size() - 1; i > -1; i--) {
            currentWatermarkIndex = i;
            watermarkImageText = watermarksList.get(i);
            // An entry may carry both an image and a text; the image is merged first. An entry
            // with neither is skipped, except at index 0, where the canvas is then saved as it
            // is. A false from either step stops the loop, so lower indices are never processed.
            if (watermarkImageText.getWatermarkImage() != null) {
                Logger.errorLog("ezyWM", "ImageWatermarkService:WatermarkIndex=" + i + " WatermarkType=Image", true);
                if (!addWatermarkImageOnCanvasImage()) {
                    sendFailNotification();
                    return;
                }
            }
            if (watermarkImageText.getWatermarkText() != null) {
                Logger.errorLog("ezyWM", "ImageWatermarkService:WatermarkIndex=" + i + " WatermarkType=Text", true);
                if (!convertAndMergeTextViewOnCanvasImage()) {
                    sendFailNotification();
                    return;
                }
            }
            if (i == 0 && watermarkImageText.getWatermarkImage() == null && watermarkImageText.getWatermarkText() == null) {
                saveCanvasAndReport();
            }
        }
    }

    /**
     * Saves the canvas as it stands (the loaded Mat, or the photo itself when none was loaded)
     * and reports the outcome; true when it was saved.
     */
    private boolean saveCanvasAndReport() {
        boolean isSaved = opencvCanvasImage != null ? saveOutputMatToExternalDirectory(opencvCanvasImage) : savebgCanvaswaterMark();
        if (opencvCanvasImage != null) {
            opencvCanvasImage.release();
            opencvCanvasImage = null;
        }
        if (!isSaved) {
            sendFailNotification();
            return false;
        }
        copyExifDataFromCanvasImageToNewlyGeneratedImage();
        //send notification for success status
        sendNotification(true);
        return true;
    }

    private List<File> templateJsonFile;

    /**
     * This method will convert the textViews into bitmaps and merge the
     * generated bitmaps on canvas image
     *
     * @return boolean returning true only if the text view bitmap drawn on the canvas image successfully
     */
    public boolean convertAndMergeTextViewOnCanvasImage() {
        // Renders the text entry to a PNG, computes its rotated bounding box in view coordinates
        // and merges it through the same path as image entries. Any exception yields false.
        try {
            boolean isImageOverlaid = false;
            File mFileTextView = Common.getT_TextViewIMage(this);
            if (!mFileTextView.exists()) {
                mFileTextView.mkdirs();
            }
            if (mFileTextView.exists()) {
                // Every text entry renders into this same file. Each one is written here and read
                // back in addRotatedWatermarkOnCanvasImage before the next entry overwrites it.
                fRecentlySavedImage = new File(mFileTextView, "textviewToImage.png");

                watermarkImageText.setLogoImagePath(fRecentlySavedImage.getPath());
            }
            Size scaledSize = watermarkImageText.getWatermarkText().getSize();
            Bitmap newBitmap = watermarkImageText.getWatermarkText().getBitmapForTextView();
            Mat RGBA = new Mat();
            Utils.bitmapToMat(newBitmap, RGBA);
            Imgproc.cvtColor(RGBA, RGBA, Imgproc.COLOR_RGB2BGRA);
            Imgcodecs.imwrite(watermarkImageText.getLogoImagePath(), RGBA);
            RGBA.release();
            double rectWidth = 0, rectHeight = 0;
            double angle = 0.0f;
            // Rotation is normalized into 0..360; for example -30 becomes 330.
            if (watermarkImageText.getWatermarkText().Rotation < 0) {
                angle = watermarkImageText.getWatermarkText().Rotation + 360;
            } else {
                angle = watermarkImageText.getWatermarkText().Rotation;
            }
            double alpha = Math.toRadians(angle);
            double cosA = Math.cos(alpha);
            double sinA = Math.sin(alpha);
            // Computes the axis-aligned box of the rotated text. For 100x40 at 30 degrees (cos
            // 0.866, sin 0.5), the width is 86.6 + 20 = 106.6 and the height is 50 + 34.6 = 84.6.
            // In the other quadrants the terms are subtracted and the sign is removed below. At
            // 120 degrees this gives width |-50 - 34.6| = 84.6 and height 86.6 + 20 = 106.6.
            if ((angle >= 0 && angle <= 90) || (angle >= 181 && angle <= 270)) {
                rectWidth = scaledSize.width * cosA + scaledSize.height * sinA;
                rectHeight = scaledSize.width * sinA + scaledSize.height * cosA;
            } else {
                rectWidth = scaledSize.width * cosA - scaledSize.height * sinA;
                rectHeight = scaledSize.width * sinA - scaledSize.height * cosA;
            }

            if (rectWidth < 0) rectWidth *= -1;
            if (rectHeight < 0) rectHeight *= -1;

            // Keeps the rotated box centered on the unrotated text's center: the top-left point
            // plus half the text size, minus half the box size.
            double x1 = watermarkImageText.getWatermarkText().getPoint().x + (scaledSize.width / 2) - (rectWidth / 2);
            double y1 = watermarkImageText.getWatermarkText().getPoint().y + (scaledSize.height / 2) - (rectHeight / 2);
            watermarkImageText.setWatermarkRect(new RectF((float) x1, (float) y1, (float) (x1 + rectWidth), (float) (y1 + rectHeight)));

            // The sign is flipped because a positive Android view rotation turns clockwise, while
            // a positive angle in getRotationMatrix2D turns counter-clockwise in image
            // coordinates.
            double isRotation = round(watermarkImageText.getWatermarkText().Rotation * -1, 15);
            // Scale 1 is passed because the text's size comes from resizeWaterMarkImage, not from
            // a matrix.
            isImageOverlaid = addRotatedWatermarkOnCanvasImage(isRotation, new BigDecimal(1));
            return isImageOverlaid;
        } catch (Exception e) {
            Logger.errorLog("ezyWM", "convertAndMergeTextViewOnCanvasImage Error = " + e.getMessage(), true);
            return false;
        }
    }

    private void copyExifDataFromCanvasImageToNewlyGeneratedImage() {
        try {
            CommonMethods.copyExifDataFromFileAToFileB(csCanvasImagePath, csSavedImagePath);
        } catch (Exception e) {
            Logger.errorLog("ezyWM", "copyExifDataFromFileAToFileB Error = " + e.getMessage(), true);
            e.printStackTrace();
        }
    }

    /**
     * This method will calculate scale value and rotation value of image watermark
     * element and pass these values to addRotatedWatermarkOnCanvasImage()
     *
     * @return boolean returning true only if the watermark added successfully on the canvas image else false
     */
    public boolean addWatermarkImageOnCanvasImage() {
        // Pass the transformation of the Imageview to matrix object
        Matrix m = watermarkImageText.getWatermarkImage().getMatrix();

        // The matrix object contain various parameter of matrix
        float[] mValues = new float[9];
        // The image watermark's matrix is assumed to hold uniform scale and rotation only. For
        // scale 2 at 30 degrees clockwise, MSCALE_X = 1.732, MSKEW_Y = 1 and MSKEW_X = -1. That
        // gives scale sqrt(3 + 1) = 2 and angle atan2(-1, 1.732) = -30, which matches the sign
        // convention used for text.
        m.getValues(mValues);
        double scaleX = mValues[Matrix.MSCALE_X];
        double skewY = mValues[Matrix.MSKEW_Y];

        // Squares are rounded to 15 decimals so float noise in the matrix does not appear in the
        // scale.
        double rScale = round((scaleX * scaleX), 15);
        double rSkew = round((skewY * skewY), 15);

        BigDecimal bigDecimalScaleX = BigDecimal.valueOf(rScale);
        BigDecimal bigDecimalSkewY = BigDecimal.valueOf(rSkew);

        double sqrValue = bigDecimalScaleX.doubleValue() + bigDecimalSkewY.doubleValue();
        BigDecimal scale = BigDecimal.valueOf(Math.sqrt(sqrValue));
        double rAngle = round(Math.atan2((double) mValues[Matrix.MSKEW_X], (double) mValues[Matrix.MSCALE_X]) * (180 / Math.PI), 15);
        Logger.errorLog("ezyWM", "ImageWatermarkService:Watermark Scale Value:Scale=" + scale + " Angle=" + rAngle, true);
        isImagePass = true;
        boolean isAdded = addRotatedWatermarkOnCanvasImage(rAngle, scale);
        isImagePass = false;
        return isAdded;
    }

    /**
     * This method will handle the logic to add a rotated watermark image
     * on the canvas image
     *
     * @return boolean returning true only if the watermark added successfully on the canvas image else
     * false
     */
    private boolean addRotatedWatermarkOnCanvasImage(double rAngle, BigDecimal rScale) {
        // Returns true when the watermark was merged or skipped as off-canvas. Returns false on
        // any failure to load, convert, resize or overlay.
        Logger.errorLog("ezyWM", "ImageWatermarkService:starting watermark Process:addRotatedWatermarkOnCanvasImage()", true);
        Logger.errorLog("ezyWM", "ImageWatermarkService:clearing Memory before Watermarking", true);
        try {
            if (opencvCanvasImage == null) {
                // Loading Background image
                File file = new File(csCanvasImagePath);
                if (file.exists()) {
                    // Reached only when the canvas was not loaded while a higher index was
                    // handled. That happens when every higher entry had neither image nor text.
                    // The first entry processed (size - 1) always takes the else branch.
                    if (currentWatermarkIndex < watermarksList.size() - 1) {
                        BitmapFactory.Options imageOption = CommonMethods.getBitmapOptions(csCanvasImagePath);
                        boolean isImageResized = false;
                        isImageResized = !CommonMethods.isImageIsOfTargetSize(imageOption);
                        if (isImageResized) {
                            csCanvasImagePath = CommonMethods.getBackgroundImageInMaxSizePath(csCanvasImagePath, this, imageOption);
                            if (csCanvasImagePath == null) {
                                Logger.errorLog("ezyWM", "Background image Path is null error0, returning", true);
                                return false;
                            }
                        }
                        Logger.errorLog("ezyWM", "ImageWatermarkService:loading Background Image into Mat", true);
                        opencvCanvasImage = Imgcodecs.imread(csCanvasImagePath, Imgcodecs.IMREAD_UNCHANGED);
                        if (!opencvCanvasImage.empty() && opencvCanvasImage.channels() == 1)
                            Imgproc.cvtColor(opencvCanvasImage, opencvCanvasImage, Imgproc.COLOR_GRAY2BGR);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Loaded Into Mat", true);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Mat Dimensions:Width=" + opencvCanvasImage.width() + " Height=" + opencvCanvasImage.height(), true);
                        int imageRotation = CommonMethods.getOrientationOfImage(csCanvasImagePath);
                        // A resized copy is not re-oriented here; EXIF orientation is applied only
                        // when the original file was loaded as is. For 270, rotating 180 and then
                        // 90 clockwise gives 270 clockwise in total.
                        if (imageRotation != 0 && !isImageResized) {
                            int rotationDirection = Core.ROTATE_90_CLOCKWISE;
                            switch (imageRotation) {
                                case 90:
                                    rotationDirection = Core.ROTATE_90_CLOCKWISE;
                                    break;
                                case 180:
                                    rotationDirection = Core.ROTATE_180;
                                    break;
                                case 270:
                                    Core.rotate(opencvCanvasImage, opencvCanvasImage, Core.ROTATE_180);
                                    rotationDirection = Core.ROTATE_90_CLOCKWISE;
                                    break;
                            }
                            Core.rotate(opencvCanvasImage, opencvCanvasImage, rotationDirection);
                        }
                        opencvCanvasImage = addAlphaChannel(opencvCanvasImage);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Loaded inTo Mat After Adding Alpha Channel", true);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Mat Dimensions:Width=" + opencvCanvasImage.width() + " Height=" + opencvCanvasImage.height(), true);
                    } else {
                        BitmapFactory.Options imageOption = CommonMethods.getBitmapOptions(csCanvasImagePath);
                        boolean isImageResized = false;
                        isImageResized = !CommonMethods.isImageIsOfTargetSize(imageOption);
                        if (isImageResized) {
                            String csResizedBackgroundImagePath = CommonMethods.getBackgroundImageInMaxSizePath(csCanvasImagePath, this, imageOption);
                            if (csResizedBackgroundImagePath != null) {
                                // EXIF is copied onto the resized copy before the path switches to
                                // it. copyExifDataFromCanvasImageToNewlyGeneratedImage later reads
                                // EXIF from csCanvasImagePath, which by then is the copy.
                                CommonMethods.copyExifDataFromFileAToFileB(csCanvasImagePath, csResizedBackgroundImagePath);
                                csCanvasImagePath = csResizedBackgroundImagePath;
                            } else {
                                Logger.errorLog("ezyWM", "Background image is null error, returning", true);
                                return false;
                            }
                        }
                        Logger.errorLog("ezyWM", "ImageWatermarkService:loading Background Image into Mat", true);

                        opencvCanvasImage = Imgcodecs.imread(csCanvasImagePath, Imgcodecs.IMREAD_UNCHANGED);
                        // A single-channel image cannot go through COLOR_BGR2BGRA in
                        // addAlphaChannel. It is decoded with BitmapFactory, saved again through
                        // Common.saveImage, and the saved file is read back into the Mat. The other
                        // loads convert it with cvtColor instead.
                        if (opencvCanvasImage.channels() == 1) {
                            Logger.writeSummaryLog(getClass().getSimpleName(), "addRotatedWatermarkOnCanvasImage()", "Image has only one channel, converting it into 4 channel image", true);
                            opencvCanvasImage.release();
                            Bitmap bitmap = BitmapFactory.decodeFile(csCanvasImagePath);
                            csCanvasImagePath = Common.saveImage(getClass(), bitmap, new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ConvertedImages").getAbsolutePath());
                            Logger.writeSummaryLog(getClass().getSimpleName(), "addRotatedWatermarkOnCanvasImage()", "Image successfully converted into 4 channel image", true);
                            opencvCanvasImage = Imgcodecs.imread(csCanvasImagePath, Imgcodecs.IMREAD_UNCHANGED);
                        }

                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Loaded Into Mat", true);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Mat Dimensions:Width=" + opencvCanvasImage.width() + " Height=" + opencvCanvasImage.height(), true);
                        int imageRotation = CommonMethods.getOrientationOfImage(csCanvasImagePath);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Loaded into Mat: ImageRotation=" + imageRotation, true);
                        if (imageRotation != 0 && !isImageResized) {
                            int rotationDirection = Core.ROTATE_90_CLOCKWISE;
                            switch (imageRotation) {
                                case 90:
                                    rotationDirection = Core.ROTATE_90_CLOCKWISE;
                                    break;
                                case 180:
                                    rotationDirection = Core.ROTATE_180;
                                    break;
                                case 270:
                                    Core.rotate(opencvCanvasImage, opencvCanvasImage, Core.ROTATE_180);
                                    rotationDirection = Core.ROTATE_90_CLOCKWISE;
                                    break;
                            }
                            Core.rotate(opencvCanvasImage, opencvCanvasImage, rotationDirection);
                            Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Rotated:RotateCode = " + rotationDirection, true);
                        }
                        opencvCanvasImage = addAlphaChannel(opencvCanvasImage);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Loaded inTo Mat After Adding Alpha Channel", true);
                        Logger.errorLog("ezyWM", "ImageWatermarkService:Background Image Mat Dimensions:Width=" + opencvCanvasImage.width() + " Height=" + opencvCanvasImage.height(), true);
                    }
                } else {
                    Logger.writeSummaryLog(getClass().getSimpleName(), "addRotatedWatermarkOnCanvasImage()", "No file at path " + csCanvasImagePath + " exists", true);
                    return false;
                }
            }

            // addAlphaChannel returns null when conversion fails, so a failed load or conversion
            // above ends here with false.
            if (opencvCanvasImage == null) {
                Logger.writeSummaryLog(getClass().getSimpleName(), "addRotatedWatermarkOnCanvasImage()", "opencvCanvasImage is still null at this point", true);
                return false;
            }


            Logger.errorLog("ezyWM", "ImageWatermarkService:OriginalCanvasMatSize:Width=" + opencvCanvasImage.width() + " Height=" + opencvCanvasImage.height(), true);

            boolean isSpecialType = false;

            // Recent, autograph, catalog, SIMPLE and DATE entries differ from the rest only in the
            // null-check log text, except SIMPLE and DATE. Those two read the PNG written by
            // convertAndMergeTextViewOnCanvasImage straight from getLogoImagePath. All others go
            // through getForegroundImageMat with the canvas size and logo rect.
            isSpecialType = watermarkImageText.getStrWatermarkTypeName().equalsIgnoreCase("Recent") ||
                    watermarkImageText.getStrWatermarkTypeName().equalsIgnoreCase("autograph") ||
                    watermarkImageText.getStrWatermarkTypeName().equalsIgnoreCase("catalog") ||
                    TextType.SIMPLE.isEqual(watermarkImageText.getStrWatermarkTypeName()) ||
                    TextType.DATE.isEqual(watermarkImageText.getStrWatermarkTypeName());

            Mat opencvLogoImage = null;
            Logger.errorLog("ezyWM", "ImageWatermarkService:loading Foreground Image into Mat", true);
            if (isSpecialType) {
                if (TextType.SIMPLE.isEqual(watermarkImageText.getStrWatermarkTypeName()) ||
                        TextType.DATE.isEqual(watermarkImageText.getStrWatermarkTypeName())) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(watermarkImageText.getLogoImagePath());
                    opencvLogoImage = new Mat();
                    Utils.bitmapToMat(bitmap, opencvLogoImage);
                    // bitmapToMat yields RGBA order; this swaps to OpenCV's BGRA so later channel
                    // math matches the canvas.
                    Imgproc.cvtColor(opencvLogoImage, opencvLogoImage, Imgproc.COLOR_RGB2BGRA);
                } else {
                    opencvLogoImage = CommonMethods.getForegroundImageMat(this, opencvCanvasImage.width(), opencvCanvasImage.height()
                            , watermarkImageText.getLogoImagePath(), watermarkImageText.getLogoRect());
                }
                if (opencvLogoImage == null) {
                    Logger.errorLog("ezyWM", "Logo image is null error, returning", true);
                    return false;
                }
            } else {
                opencvLogoImage = CommonMethods.getForegroundImageMat(this, opencvCanvasImage.width(), opencvCanvasImage.height()
                        , watermarkImageText.getLogoImagePath(), watermarkImageText.getLogoRect());
                if (opencvLogoImage == null) {
                    Logger.errorLog("ezyWM", "Logo image is null error, returning1", true);
                    return false;
                }
            }

            // The overlay needs a 4-channel logo. Mats that already have 4 channels pass through
            // unchanged.
            opencvLogoImage = addAlphaChannel(opencvLogoImage);

            Logger.errorLog("ezyWM", "ImageWatermarkService:ForeGround Image Loaded into Mat, Dimensions:Width=" + opencvLogoImage.width() + " Height=" + opencvLogoImage.height(), true);

            //------------ resizing initial Watermark to bounds------------------//
            Size sResizedSize = new Size(opencvLogoImage.width(), opencvLogoImage.height());
            Mat resizedMat = resizeWaterMarkImage(opencvCanvasImage, opencvLogoImage, sResizedSize, watermarkImageText.getImageViewSize());
            Logger.errorLog("ezyWM", "ImageWatermarkService:sResizedSize:Width=" + sResizedSize.width + " Height=" + sResizedSize.height, true);
            Logger.errorLog("ezyWM", "ImageWatermarkService:ResizedMat:Width=" + resizedMat.width() + " Height=" + resizedMat.height(), true);
            //-------------rotating image
            opencvLogoImage.release();
            CommonMethods.clearMemory();
            Logger.errorLog("ezyWM", "CommonMethods.clearMemory()", true);
            // rotateImage warps resizedMat in place and returns it, so resultMat and resizedMat
            // are the same Mat.
            Mat resultMat = rotateImage(resizedMat, null, new Rect(0, 0, resizedMat.width(), resizedMat.height()), rAngle);
            Logger.errorLog("ezyWM", "ImageWatermarkService:outputMat:Width=" + resultMat.width() + " Height=" + resultMat.height(), true);
            // Must run before getCroppedMat, which reads the pixelOffset field rather than taking
            // it as an argument.
            pixelOffset = getResizeWatermarkPosition(opencvCanvasImage);
            Mat croppedMat = getCroppedMat(resultMat, true, null);
            Logger.errorLog("ezyWM", "ImageWatermarkService:outputMatCropped:Width=" + croppedMat.width() + " Height=" + croppedMat.height(), true);
            // For a scale of 1.5 and a 200x100 cropped Mat, the target size is 300x150. Text
            // entries pass scale 1, leaving the cropped size unchanged.
            BigDecimal bigDecimal_newWidth = rScale.multiply(new BigDecimal(croppedMat.width()));
            BigDecimal bigDecimal_newHeight = rScale.multiply(new BigDecimal(croppedMat.height()));

            Size sScaledSize = new Size(bigDecimal_newWidth.doubleValue(), bigDecimal_newHeight.doubleValue());
            Logger.errorLog("ezyWM", "ImageWatermarkService:sScaledSize:Width=" + sScaledSize.width + " Height=" + sScaledSize.height, true);
            Mat mScaledMat = new Mat();
            // A size with exactly one zero dimension matches neither branch and the method returns
            // false.
            if (sScaledSize.width != 0 && sScaledSize.height != 0) {
                try {
                    Imgproc.resize(croppedMat, mScaledMat, sScaledSize, 0, 0, Imgproc.INTER_AREA);
                    Logger.errorLog("ezyWM", "ImageWatermarkService:mScaledMat:Width=" + mScaledMat.width() + " Height=" + mScaledMat.height(), true);

                    Mat mRecroppedMat = getCroppedMat(mScaledMat, false, opencvCanvasImage);
                    Logger.errorLog("ezyWM", "ImageWatermarkService:mRecroppedMat:Width=" + mRecroppedMat.width() + " Height=" + mRecroppedMat.height(), true);
                    boolean isImageOverlaid;
                    // A watermark lying fully outside the canvas view is not drawn but still
                    // counts as success, so the loop continues.
                    if (!CommonMethods.isImageTotallyOutsideCanvas(watermarkImageText.getWatermarkRect(), canvasViewRect)) {

                        isImageOverlaid = overlayWatermarkImage(opencvCanvasImage, mRecroppedMat);

                    } else isImageOverlaid = true;


                    mRecroppedMat.release();

                    // Index 0 is the last entry processed. On its last pass (the text, when it has
                    // one) the canvas is saved, released and set to null here, so a later run
                    // loads a fresh canvas.
                    if (currentWatermarkIndex == 0 && !(isImagePass && watermarkImageText.getWatermarkText() != null)) {
                        Logger.errorLog("ezyWM", "ImageWatermarkService: Image Successfully Watermarked! Time to save watermarked Image", true);
                        isImageOverlaid = saveOutputMatToExternalDirectory(opencvCanvasImage);
                        opencvCanvasImage.release();
                        opencvCanvasImage = null;
                        copyExifDataFromCanvasImageToNewlyGeneratedImage();
                        if (isImageOverlaid) sendNotification(true);
                    }
                    resizedMat.release();
                    mRecroppedMat.release();
                    resultMat.release();
                    croppedMat.release();
                    mScaledMat.release();
                    CommonMethods.clearMemory();
                    Logger.debugLog("ezyWM", "Watermarking Ended with ", true);
                    return isImageOverlaid;

                } catch (Exception e) {
                    Logger.writeExceptionLog(getClass().getSimpleName(), "addRotatedWatermarkOnCanvasImage()", "Exception occurred", e, true);
                }
            } else if (sScaledSize.width == 0 && sScaledSize.height == 0) {
                boolean isImageOverlaid = saveOutputMatToExternalDirectory(opencvCanvasImage);
                resizedMat.release();
                resultMat.release();
                croppedMat.release();
                mScaledMat.release();
                CommonMethods.clearMemory();
                return isImageOverlaid;
            }

        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "addRotatedWatermarkOnCanvasImage()", "Exception occurred", e, true);
        }
        return false;
    }

    /**
     * This method will round the scale value up to
     * passed 'places' parameter
     *
     * @param value scale value of watermark
     * @param places number of places
     * @return double returning round up precision scale value
     */
    public static double round(double value, int places) {
        // Going through Double.toString avoids expanding the binary double to all of its digits.
        // For example, 0.1 + 0.2 = 0.30000000000000004 rounds to 0.3 at 15 places, HALF_UP.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
        bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * This method will save the background canvas image
     * without any watermark elements
     *
     * @return boolean returning true only if background image saved successfully
     */
    public boolean savebgCanvaswaterMark() {
        // Saves the canvas with no overlays. Unlike addRotatedWatermarkOnCanvasImage, it applies
        // the EXIF orientation without any resize step. The second addAlphaChannel leaves an
        // already 4-channel Mat unchanged.
        Mat opencvCanvasImage2 = Imgcodecs.imread(csCanvasImagePath, Imgcodecs.IMREAD_UNCHANGED);
        if (!opencvCanvasImage2.empty() && opencvCanvasImage2.channels() == 1) {
            Imgproc.cvtColor(opencvCanvasImage2, opencvCanvasImage2, Imgproc.COLOR_GRAY2BGR);
        }
        opencvCanvasImage2 = addAlphaChannel(opencvCanvasImage2);
        if (opencvCanvasImage2 == null)
            return false;
        int imageRotation = CommonMethods.getOrientationOfImage(csCanvasImagePath);
        if (imageRotation != 0) {
            int rotationDirection = Core.ROTATE_90_CLOCKWISE;
            switch (imageRotation) {
                case 90:
                    rotationDirection = Core.ROTATE_90_CLOCKWISE;
                    break;
                case 180:
                    rotationDirection = Core.ROTATE_180;
                    break;
                case 270:
                    Core.rotate(opencvCanvasImage2, opencvCanvasImage2, Core.ROTATE_180);
                    rotationDirection = Core.ROTATE_90_CLOCKWISE;
                    break;
            }
            Core.rotate(opencvCanvasImage2, opencvCanvasImage2, rotationDirection);
        }
        opencvCanvasImage2 = addAlphaChannel(opencvCanvasImage2);
        boolean isImageOverlaid = saveOutputMatToExternalDirectory(opencvCanvasImage2);
        return isImageOverlaid;
    }

    /**
     * This method will save the final output mat to external
     * directory as an image file
     *
     * @param outputMat final mat to be saved
     * @return boolean returing true only if the final output Mat saved successfully
     * to external directory
     */
    public boolean saveOutputMatToExternalDirectory(Mat outputMat) {
        try {
            // The output keeps the canvas file's extension. Only when that is missing does the
            // settings file format pick ".png" or ".jpg".
            String extension = FileUtils.getExtension(csCanvasImagePath);
            if (extension == null || extension.isEmpty()) {
                switch (Settings.get().getFileFormat()) {
                    case PNG:
                        extension = ".png";
                        break;
                    default:
                        extension = ".jpg";
                }
            }

            extension = extension.toLowerCase();
            String dateString = CommonMethods.getDateTimeFromTimeStamp(System.currentTimeMillis());

            // Nothing is saved and false is returned when the storage directory does not exist.
            File mDirStorage = Common.getT_EzyWaterMark(this);
            if (mDirStorage.exists()) {
                fRecentlySavedImage = new File(mDirStorage, "eZy_watermark_" + dateString + extension);
                Logger.errorLog("ezyWM", "ImageWatermarkService:new Watermark Image File Created:saveOutputMatToExternalDirectory()", true);
                String destinationPath = fRecentlySavedImage.getPath();
                // True only while index 0 is handled. Any other call writes outputMat at full size
                // with plain imwrite, and the media entry takes the file's own extension.
                boolean isCurrentLastIndex = currentWatermarkIndex == 0;

                String extensionForCreatingIntermediateFiles = "";

                // For the final save, the file is renamed to the extension returned by
                // getSaveImageFormatExtension. The file already created under the old extension is
                // deleted first.
                if (isCurrentLastIndex) {
                    extensionForCreatingIntermediateFiles = CommonMethods.getSaveImageFormatExtension(destinationPath, false);
                    if (!extension.equalsIgnoreCase("." + extensionForCreatingIntermediateFiles)) {
                        // will come here only when strCanvasImagePath has different
                        // extension from the source image Extension
                        // so to create a copy of file in selected expected
                        // extension, we have to loadfile with destination image path

                        // delete the file which we just now created with
                        // incorrect Extension
                        File fileDeleteInvalidExtFIle = new File(destinationPath);
                        if (fileDeleteInvalidExtFIle.exists())
                            fileDeleteInvalidExtFIle.delete();

                        // create a file with the correct Extension
                        destinationPath = destinationPath.replace(extension, "." + extensionForCreatingIntermediateFiles);
                        File file2 = new File(destinationPath);
                        if (!file2.exists())
                            file2.createNewFile();
                        fRecentlySavedImage = file2;
                    }
                    Logger.errorLog("ezyWM", "ImageWatermarkService:File extension changed to destination image extension", true);
                }
                Logger.errorLog("ezyWM", "ImageWatermarkService:Starting Mat resizing and Saving Process:saveOutputMatToExternalDirectory()", true);
                boolean isImageSaved = false;

                // In the lite build, nothing is written and false is returned unless both
                // saved-resolution values are positive. csSavedImagePath is then also left
                // unchanged.
                if (CommonMethods.isImageWatermarkLite(this)) {
                    if (Common.iSaveImageResolutionWidth > 0 && Common.iSaveImageResolutionHeight > 0) {
                        csSavedImagePath = destinationPath;
                        Common.OpenCVSizeHolder openCVSizeHolder = Common.getCalculatedSize(this, 0, outputMat.width(), outputMat.height(), false);
                        Mat resizedMat = new Mat();
                        Imgproc.resize(outputMat, resizedMat, openCVSizeHolder.getSize(), 0, 0, Imgproc.INTER_AREA);
                        if (isCurrentLastIndex)
                            isImageSaved = CommonMethods.saveMatToPath(destinationPath, resizedMat);
                        else
                            isImageSaved = Imgcodecs.imwrite(destinationPath, outputMat);
                    }
                } else {
                    csSavedImagePath = destinationPath;
                    // MAINTAIN keeps the canvas pixel size. Otherwise the final save is resized to
                    // the size from Common.getCalculatedSize.
                    if (Settings.get().getSaveImageResolution() == MaintainImageResolution.MAINTAIN) {
                        if (isCurrentLastIndex)
                            isImageSaved = CommonMethods.saveMatToPath(destinationPath, outputMat);
                        else
                            isImageSaved = Imgcodecs.imwrite(destinationPath, outputMat);
                    } else {
                        Common.OpenCVSizeHolder openCVSizeHolder = Common.getCalculatedSize(this, 0, outputMat.width(), outputMat.height(), false);
                        Mat resizedMat = new Mat();
                        Imgproc.resize(outputMat, resizedMat, openCVSizeHolder.getSize(), 0, 0, Imgproc.INTER_AREA);
                        if (isCurrentLastIndex)
                            isImageSaved = CommonMethods.saveMatToPath(destinationPath, resizedMat);
                        else
                            isImageSaved = Imgcodecs.imwrite(destinationPath, outputMat);
                        resizedMat.release();
                    }
                }


                if (isImageSaved) {
                    // On Android 10 and later, the written file is also copied into MediaStore
                    // under the default export path. csSavedImagePath then switches to the path
                    // resolved from the new Uri, and that path is what the scanner and the result
                    // broadcast receive.
                    if (CommonMethods.hasQ()) {

                        if (extensionForCreatingIntermediateFiles.isEmpty())
                            extensionForCreatingIntermediateFiles = extension.substring(extension.lastIndexOf('.') + 1);
                        String fileName = "eZy_watermark_" + dateString + "." + extensionForCreatingIntermediateFiles;
                        String privacyDestinationPath = com.evtalor.utils.FileUtils.getDefaultExportPath(this);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
                        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, privacyDestinationPath);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionForCreatingIntermediateFiles));
                        // EXTERNAL_CONTENT_URI points to all external storages
                        ContentResolver resolver = this.getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        OutputStream stream = resolver.openOutputStream(uri);
                        CommonMethods.copyInputStreamToOutputStream(new FileInputStream(fRecentlySavedImage), stream);

                        csSavedImagePath = CommonMethods.getRealPathFromURI(ImageWatermarkService.class, this, uri);
                    }
                }
                return isImageSaved;
            }

        } catch (Exception e) {
            Logger.writeExceptionLog(ImageWatermarkService.class.getName(), "saveOutputMatToExternalDirectory", "Exception", e, true);
        }
        return false;

    }

    /**
     * This utility method will add a seperate alpha channel
     * for the Mat if there is only 3 channels in Mat
     *
     * @param src source mat to which we need to add an alpha channel
     * @return Mat alpha appended source mat
     */
    static Mat addAlphaChannel(Mat src) {
        // Returns the same Mat when it already has 4 or more channels; otherwise it returns a new
        // 8-bit 4-channel Mat. COLOR_BGR2BGRA accepts only 3-channel input. Other channel counts
        // throw inside cvtColor and null is returned, so callers must check for null.
        try {
            // check the number of channels in src
            if (src.channels() >= 4) {
                return src;
            }
            Mat dst = new Mat(src.rows(), src.cols(), CvType.CV_8UC4);
            // adds an alpha channel
            Imgproc.cvtColor(src, dst, Imgproc.COLOR_BGR2BGRA, 4);
            return dst;
        } catch (Exception ex) {
            Logger.errorLog("ezyWM", "addAlphaChannel Error = " + ex.getMessage(), true);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This method will calculate the actual watermark position
     * in canvas image
     *
     * @param opencvCanvasImage background canvas image on which the watermark is placed
     * @return Point returning actual position of the watermark element on the background
     * canvas image for watermarking process
     */
    private Point getResizeWatermarkPosition(Mat opencvCanvasImage) {
        Logger.errorLog("ezyWM", "Main:getResizeWatermarkPosition():Width=", true);
        // convert from canvas viewport co-ordinates to bitmap co-ordinates
        // (canvas viewport is smaller than actual bitmap of the image)
        double canvasViewRatioWidth = ((double) opencvCanvasImage.width()) / (double) canvasViewRect.width();
        double canvasViewRatioHeight = ((double) opencvCanvasImage.height()) / (double) canvasViewRect.height();
        double leftCanvasX = (watermarkImageText.getWatermarkRect().left - canvasViewRect.left);
        int posXOffset = (int) (leftCanvasX * canvasViewRatioWidth);
        double topCanvasY = (watermarkImageText.getWatermarkRect().top - canvasViewRect.top);
        int posYOffset = (int) (topCanvasY * canvasViewRatioHeight);
        pixelOffset = new Point(posXOffset, posYOffset);
        Logger.errorLog("ezyWM", "Main:getResizeWatermarkPosition():PosXOffset=" + pixelOffset.x + " PosYOffset=" + pixelOffset.y, true);

        return pixelOffset;

    }

    /**
     * This method will get the cropped Mat for watermark part only
     * to be merged on the background canvas image
     *
     * @param resultMat         foreground image to be processed onto background image
     * @param bCroppedFirstTime whether this is the first cropping pass
     * @param opencvCanvasImage background canvas image, or null
     * @return Mat cropped foreground image which is to be merged on the background canvas image with
     * watermark element position and bound co-ordinates
     */
    private Mat getCroppedMat(Mat resultMat, boolean bCroppedFirstTime, Mat opencvCanvasImage) {
        // The first pass crops the rotated Mat with no canvas. The second pass, after scaling,
        // also receives the canvas Mat.
        Logger.errorLog("ezyWM", "Main:getCroppedMat()", true);
        return CommonMethods.getCroppedMat(watermarkImageText.getWatermarkRect(), canvasViewRect.width(), resultMat, bCroppedFirstTime, opencvCanvasImage, resultMat, canvasViewRect.left, canvasViewRect.top, canvasViewRect.bottom, canvasViewRect.right, pixelOffset);
    }

    /**
     * This method will resize the Mat to particular size
     *
     * @param opencvCanvasImage background canvas image on which watermark image should be processed
     * @param opencvLogoImage   foreground/watermark image
     * @param resizedSize       size on which foreground/watermark image to be resized
     * @param imageViewSize     actual size of watermark element image view on the background canvas
     * @return Mat returning resized version of foreground mat image
     */
    private Mat resizeWaterMarkImage(Mat opencvCanvasImage, Mat opencvLogoImage, Size resizedSize, Size imageViewSize) {
        Mat mat = new Mat();

        Logger.errorLog("ezyWM", "Main Activity:resizeWaterMarkImage()", true);
        Size size;
        // Without a view size, the logo's own pixel size is scaled by the canvas/view ratio.
        // Otherwise the view size is scaled instead; for example, 200x100 at ratio 4 gives
        // 800x400.
        if (imageViewSize == null) {
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "Inside imageViewSize == null", true);
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "opencvCanvasImage.width = " +
                    opencvCanvasImage.width() + ", opencvCanvasImage.height = " + opencvCanvasImage.height(), true);
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "canvasViewRect.width = " +
                    canvasViewRect.width() + ", canvasViewRect.height = " + canvasViewRect.height(), true);
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "resizedSize.width = " +
                    resizedSize.width + ", resizedSize.height = " + resizedSize.height, true);

            double logoScaleX = ((double) opencvCanvasImage.width()) / (double) canvasViewRect.width() * resizedSize.width;
            double logoScaleY = ((double) opencvCanvasImage.height()) / (double) canvasViewRect.height() * resizedSize.height;
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "watermarkWidth = " + logoScaleX +
                    ", watermarkHeight = " + logoScaleY, true);
            size = new Size(logoScaleX, logoScaleY);
        } else {
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "Inside else", true);
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "opencvCanvasImage.width = " +
                    opencvCanvasImage.width() + ", opencvCanvasImage.height = " + opencvCanvasImage.height(), true);
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "canvasViewRect.width = " +
                    canvasViewRect.width() + ", canvasViewRect.height = " + canvasViewRect.height(), true);
            double ratioWidth = (double) opencvCanvasImage.width() / (double) canvasViewRect.width();
            double ratioHeight = (double) opencvCanvasImage.height() / (double) canvasViewRect.height();
            Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "RatioWidth = " + ratioWidth +
                    ", RatioHeight = " + ratioHeight, true);
            try {
                Logger.writeSummaryLog(getClass().getSimpleName(), "resizeWaterMarkImage()", "size.width = " +
                        imageViewSize.width * ratioWidth + ", size.height = " + imageViewSize.height * ratioHeight, true);
                size = new Size(imageViewSize.width * ratioWidth, imageViewSize.height * ratioHeight);

            } catch (Exception e) {
                e.printStackTrace();
                size = null;
            }
        }
        Logger.errorLog("ezyWM", "Main Activity:new Foreground mat Size:Width = " + size.width + " Height=" + size.height, true);
        Imgproc.resize(opencvLogoImage, mat, size, 0, 0, Imgproc.INTER_AREA);
        Logger.errorLog("ezyWM", "Main Activity:new Foreground Mat Resized= " + size.width + " Height=" + size.height, true);
        return mat;
    }

    /**
     * Returns the drawable's intrinsic pixel size.
     */
    private static Size getImageSize(ImageView imageView) {
        Size imgSize;
        float[] f = new float[9];
        imageView.getImageMatrix().getValues(f);
        final float scaleX = f[Matrix.MSCALE_X];
        final float scaleY = f[Matrix.MSCALE_Y];
        final Drawable d = imageView.getDrawable();
        final int origW = d.getIntrinsicWidth();
        final int origH = d.getIntrinsicHeight();
        final int finalW = Math.round(origW * scaleX);
        final int finalH = Math.round(origH * scaleY);

        imgSize = new Size(origW, origH);
        return imgSize;
    }

    /**
     * This method will rotate the foreground/watermark image into degree values
     * passed in the parameter 'angle'
     *
     * @param src    source foreground image
     * @param out    destination foreground image
     * @param bb     espected maximum bounding box
     *               for resizing the image when rotating
     * @param angle: angle in degrees.
     */
    static Mat rotateImage(Mat src, Mat out, Rect bb, double angle) {
        Logger.errorLog("ezyWM", "rotateImage angle = " + angle, true);
        // Rotation is about the center of bb, which callers pass as the full extent of src.
        Point center = new Point(bb.x + (float) bb.width / 2.0,
                bb.y + (float) bb.height / 2.0);

        // Find out the rotation matrix
        Mat R = Imgproc.getRotationMatrix2D(center, angle, 1.0);
        Logger.errorLog("ezyWM", "Imgproc.getRotationMatrix2D angle = " + angle, true);
        Mat out2 = new Mat();
        if (out != null)
            out2 = out;
        else {
            // The output canvas grows to the rotated bounding box, so corners are not clipped. A
            // 100x40 Mat rotated 90 degrees needs 40x100.
            out2.create(rotatedImageBB(R, bb), src.type());
        }

        // Shifts the translation so the rotated content is centered in the enlarged output. For
        // 100x40 at 90 degrees, the center is (50, 20) and the output 40x100, so the shift is (30,
        // -30).
        double shiftx = (center.x - out2.cols() / 2.0);
        double shifty = (center.y - out2.rows() / 2.0);

        // Set the translate part
        double val3 = R.get(0, 2)[0];
        double val4 = R.get(1, 2)[0];
        double val5 = R.get(0, 2)[0] - shiftx;
        double val6 = R.get(1, 2)[0] - shifty;
        R.put(0, 2, new double[]{val5});
        R.put(1, 2, new double[]{val6});

        // out2 is used only for its size and is released before warping.
        Size s = out2.size();
        out2.release();
        Logger.errorLog("ezyWM", "Imgproc.warpAffine required size width = " + s.width, true);
        Logger.errorLog("ezyWM", "Imgproc.warpAffine required size height = " + s.height, true);

        // src is overwritten and returned. Flag 1 is INTER_LINEAR. With a constant border of zero,
        // the uncovered corners of a 4-channel Mat get alpha 0 and stay transparent.
        Imgproc.warpAffine(src, src, R, s, 1,
                Core.BORDER_CONSTANT, new Scalar(0));
        Logger.errorLog("ezyWM", "rotateImage: Imgproc.warpAffine = ", true);
        R.release();
        Logger.errorLog("ezyWM", "rotateImage : R.release() = ", true);
        return src;
    }

    /**
     * This method will apply the foreground/watermark rotated and scaled image
     * onto background canvas image with respect to its alpha values
     *
     * @param opencvCanvasImage background canvas image on which foreground image is merged
     * @param mRecroppedMat   rotated and scaled foreground image
     * @return boolean returning true only if the foreground is applied successfully and merged
     * with background image
     */
    public boolean overlayWatermarkImage(Mat opencvCanvasImage, Mat mRecroppedMat) {
        boolean isImageOverlaid = true;
        Logger.errorLog("ezyWM", "Main:BeforeAddWeighted", true);
        // The view's alpha is passed both as the weight and as the last argument of addWeightedEx.
        // Only a CvException is turned into false here; other exceptions reach the caller's catch.
        float imageViewAplha = watermarkImageText.getAlpha();
        double alpha = 1.0 * imageViewAplha;
        Logger.errorLog("ezyWM", "Main:BackgroundMat:Width=" + opencvCanvasImage.width() + " Height=" + opencvCanvasImage.height(), true);
        Logger.errorLog("ezyWM", "Main:Foreground:Width=" + mRecroppedMat.width() + " Height=" + mRecroppedMat.height(), true);
        try {
            Logger.errorLog("ezyWM", "Main:Alpha=" + alpha + " xOffset" + pixelOffset.x + " yOffset" + pixelOffset.y + " fImageviewAlphaValue" + imageViewAplha, true);

            Core.addWeightedEx(mRecroppedMat, alpha, opencvCanvasImage, 0.0, 0.0, opencvCanvasImage,
                    pixelOffset.x, pixelOffset.y, imageViewAplha);

        } catch (CvException e) {
            isImageOverlaid = false;
            e.printStackTrace();
            Logger.writeExceptionLog(ImageWatermarkService.class.getName(), "overlayWatermarkImage", "Exception", e, true);
            Logger.errorLog("ezyWM", "isImageOverlaid=" + isImageOverlaid, true);
        }
        return isImageOverlaid;
    }


    /**
     * This method will return the size of the bounding box of the given bounds
     * after applying the rotation matrix
     *
     * @param R  Rotation matrix
     * @param bb bounds with respect to watermark element position on canvas image
     * @return Size expected size of the rotated bounds
     */
    static Size rotatedImageBB(Mat R, Rect bb) {
        List<Point> TPs = new ArrayList<Point>();

        TPs.add(rotPoint(R, new Point(bb.x, bb.y)));
        TPs.add(rotPoint(R, new Point(bb.x + bb.width, bb.y)));
        TPs.add(rotPoint(R, new Point(bb.x + bb.width, bb.y + bb.height)));
        TPs.add(rotPoint(R, new Point(bb.x, bb.y + bb.height)));

        // Takes the extent of the four transformed corners. At 30 degrees a 100x40 box spans 106.6
        // x 84.6, which adding 0.5 before the int cast rounds to 107 x 85.
        float x = (float) TPs.get(0).x;
        float y = (float) TPs.get(0).y;
        float xMax = x;
        float xMin = x;
        float yMax = y;
        float yMin = y;

        for (int i = 1; i < 4; i++) {
            x = (float) TPs.get(i).x;
            y = (float) TPs.get(i).y;
            if (xMin > x) xMin = x;
            if (xMax < x) xMax = x;
            if (yMin > y) yMin = y;
            if (yMax < y) yMax = y;
        }

        return new Size((int) (xMax - xMin + 0.5), (int) (yMax - yMin + 0.5));
    }

    /**
     * This method will apply the rotation matrix to a point
     *
     * @param R rotation matrix
     * @param p point to be rotated
     * @return rotated point
     */
    static Point rotPoint(Mat R, Point p) {
        Point q = new Point();
        R.get(0, 0);
        R.get(0, 1);
        R.get(0, 2);
        R.get(1, 0);
        R.get(1, 1);
        R.get(1, 3);

        // Applies the 2x3 affine matrix to one point: x' = a*x + b*y + tx and y' = c*x + d*y + ty.
        q.x = (float) (R.get(0, 0)[0] * p.x + R.get(0, 1)[0] * p.y + R.get(0, 2)[0]);
        q.y = (float) (R.get(1, 0)[0] * p.x + R.get(1, 1)[0] * p.y + R.get(1, 2)[0]);

        return q;
    }

    Handler handler;

    /**
     * This method will run the execute action on the UI thread
     *
     * @param runnable runnabele custom class for runnable execution
     */
    private void runOnUiThread(Runnable runnable) {
        // Posts to the main looper so Toasts can be shown from the worker thread.
        handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * This method will send a notification
     *
     * @param isCompleted flag to indicate whether process is completed or not
     */
    private void sendNotification(boolean isCompleted) {
        String title = getResources().getString(R.string.app_name);
        String description = getResources().getString(R.string.id_watermarking_image_msg);
        // On completion, the saved file is passed to the media scanner before the result is
        // broadcast.
        if (isCompleted) {
            title = getResources().getString(R.string.id_image_watermark_success_title);
            description = getResources().getString(R.string.id_image_watermark_success_msg);
            Logger.errorLog("ezyWM", "sendNotification: Image Watermark Completed Path = " + csSavedImagePath, true);
            ImageProcess.runScannerForViewingLastImageInGallery(csSavedImagePath, this);
        }

        Intent intentResult = new Intent();
        intentResult.putExtra("imageParcelable", intentImageParcelable);
        intentResult.putExtra("isCompleted", isCompleted);
        intentResult.putExtra("isFromService", true);
        intentResult.putExtra("SavedImagePath", csSavedImagePath);

        // The action depends on the build variant. In neither variant does the broadcast carry no
        // action.
        if (CommonMethods.isImageWatermarkLite(this)) {
            intentResult.setAction("com.ezywatermark.singlewatermark.photoLite");
        } else if (CommonMethods.isImageWatermarkPro(this))
            intentResult.setAction("com.ezywatermark.singlewatermark.photoPro");
        sendBroadcast(intentResult);

        Intent intent = new Intent(getApplicationContext(), ExportOrSaveActivity.class);
        intent.putExtra("imageParcelable", intentImageParcelable);
        intent.putExtra("SavedImagePath", csSavedImagePath);
        intent.putExtra("isCompleted", isCompleted);
        intent.putExtra("isFromService", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeScreen.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        // The request code 1001 and the target activity are shared with sendFailNotification. With
        // FLAG_UPDATE_CURRENT, the later PendingIntent's extras replace the earlier ones.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(resultPendingIntent)
                .setSound(null);

        int smallIcon = R.drawable.photo_big;
        int largeIcon = R.drawable.photo_big;

        if (CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)) {
            smallIcon = R.drawable.watermark_video_push;
            largeIcon = R.drawable.video_big;
        }
        mBuilder.setSmallIcon(smallIcon);
        mBuilder.setColor(Color.TRANSPARENT);
        Bitmap largeIconBitmap = CommonMethods.getBitmapForSVG(this, largeIcon);
        if (largeIconBitmap != null)
            mBuilder.setLargeIcon(largeIconBitmap);
        mBuilder.setAutoCancel(true);
        Notification mNotification = mBuilder.build();

        // Id 1 is the in-progress foreground notification. On completion, id 1 is removed and a
        // result is posted as id 2 only when the app is in the background; otherwise all
        // notifications are cleared.
        if (isCompleted) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
            if (((App) getApplication()).isAppInBackground) {
                notificationManager.notify(2, mNotification);
            } else {
                notificationManager.cancelAll();
            }
        } else {
            startForeground(1, mNotification);
        }

        // The service stops itself only after completion; progress calls leave it running.
        if (isCompleted)
            stopSelf();
    }

    /**
     * This method will send fail notification in
     * the event of failure of watermark process
     */
    private void sendFailNotification() {
        // Reports failure without a saved path. It uses the same ids and stopSelf as the
        // completion path.
        String title = getResources().getString(R.string.app_name);
        String description = getResources().getString(R.string.id_an_error_occured_during_watermark);

        Intent intentResult = new Intent();
        intentResult.putExtra("isFailed", true);
        intentResult.putExtra("isFromService", true);

        if (CommonMethods.isImageWatermarkLite(this)) {
            intentResult.setAction("com.ezywatermark.singlewatermark.photoLite");
        } else if (CommonMethods.isImageWatermarkPro(this))
            intentResult.setAction("com.ezywatermark.singlewatermark.photoPro");
        sendBroadcast(intentResult);

        Intent intent = new Intent(getApplicationContext(), ExportOrSaveActivity.class);

        intent.putExtra("isFailed", true);
        intent.putExtra("isFromService", true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(HomeScreen.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(resultPendingIntent)
                .setSound(null);

        int smallIcon = R.drawable.photo_big;
        int largeIcon = R.drawable.photo_big;

        if (CommonMethods.isVideoWatermarkLite(this) || CommonMethods.isVideoWatermarkPro(this)) {
            smallIcon = R.drawable.watermark_video_push;
            largeIcon = R.drawable.video_big;
        }
        mBuilder.setSmallIcon(smallIcon)
                .setColor(Color.TRANSPARENT);
        Bitmap largeIconBitmap = CommonMethods.getBitmapForSVG(this, largeIcon);
        if (largeIconBitmap != null)
            mBuilder.setLargeIcon(largeIconBitmap);
        mBuilder.setAutoCancel(true);
        Notification mNotification = mBuilder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        if (((App) getApplication()).isAppInBackground) {
            notificationManager.notify(2, mNotification);
        } else {
            notificationManager.cancelAll();
        }
        stopSelf();
    }

    /**
     * This method will create a notification channel
     * on Android O and above
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (CommonMethods.hasO()) {
            // A channel's importance and sound cannot be changed once it is created. Changing them
            // requires a new CHANNEL_ID.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    void SendErrorNotification(String msg) {

    }

    int mStartMode;
    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Called when all clients have unbound with unbindService()
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {

    }
}
