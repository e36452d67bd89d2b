package com.evtalor.ezywatermarklite.Utils;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.evtalor.App;
import com.evtalor.analytics.Analytics;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.enums.Language;
import com.evtalor.ezywatermarklite.enums.MaintainImageResolution;
import com.evtalor.ezywatermarklite.enums.PreserveFileFormat;
import com.evtalor.ezywatermarklite.interfaces.AnimationInterface;
import com.evtalor.ezywatermarklite.interfaces.TopicSubscriptionInterface;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.FileType;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2.PickImageActivityV3;
import com.evtalor.utils.FileUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.DriveScopes;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import org.apache.commons.io.IOUtils;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by every screen and service: flavour and SDK checks, screen measures,
 * dialogs, files, bitmaps and EXIF, the OpenCV steps of the image export, the GPU video export,
 * Google sign-in, Firebase topics, language and analytics.
 */
public class CommonMethods {

    private CommonMethods() {
    }

    //region Flavours
    private static final String PACKAGE_IMAGE_LITE = "com.evtalor.ezywatermarklite";
    private static final String PACKAGE_VIDEO_LITE = "com.evtalor.ezyvideowatermarklite";
    // The pro packages are not built from this tree; they are named so the checks stay exact.
    private static final String PACKAGE_IMAGE_PRO = "com.evtalor.ezywatermarkpro";
    private static final String PACKAGE_VIDEO_PRO = "com.evtalor.ezyvideowatermarkpro";
    //endregion

    //region Server and store
    /**
     * The catalog server. Both values are placeholders; runs and tests point them at their own
     * server with -Dcatalog.base.url=... (ending in "/") and -Dcatalog.credentials=user:pass.
     */
    public static String sBaseURLCatalogs = System.getProperty("catalog.base.url", "https://YOUR_CATALOG_SERVER/");
    public static String sBaseUrlCatalogsBasicAuthCredentials = System.getProperty("catalog.credentials", "YOUR_CATALOG_USER:YOUR_CATALOG_PASSWORD");
    public static String sPackageNameAutographPro = "com.evtalor.autographpro";
    //endregion

    //region Analytics names (event names and parameter keys; letters, digits and '_' only)
    public static final String FLURRY_EVENT_FB_ALBUM_SHOWN = "FB_Album_Shown";
    public static final String FACEBOOK_ALBUM_CONTROLLER = "Facebook_Album_Controller";
    public static final String FACEBOOK_IMAGE_SELECTED = "Facebook_Image_Selected";
    public static final String FLURRY_EVENT_IMAGE_SELECT_TYPE = "Image_Select_Type";
    public static final String FLURRY_EVENT_SELECTED_IMAGE_FOR_WM = "Selected_Image_For_WM";
    public static final String FLURRY_EVENT_CATEGORY_NAME = "Category_Name";
    public static final String CATALOG_STAMP_SELECTED = "Catalog_Stamp_Selected";
    public static final String PURCHASE_PREVIEW_CONTROLLER = "Purchase_Preview_Controller";
    public static final String FLURRY_EVENT_PURCHASE_TYPE = "Purchase_Type";
    public static final String PURCHASE_DOWNLOAD_TAPPED = "Purchase_Download_Tapped";
    //endregion

    /**
     * Usable screen size in pixels, height without the status bar. Set by setPhoneDimens once the
     * splash window is attached; 0 until then.
     */
    public static int fScreenWidth = 0;
    public static int fScreenHeight = 0;

    /**
     * Facebook login flag, kept under the same key and file that Settings and the Facebook screens
     * read ("YES" when logged in, "" otherwise).
     */
    private static final String KEY_FACEBOOK_LOGIN = "FacebookLogin";

    /**
     * The in-app review is asked for after every this many successful watermarks.
     */
    private static final int REVIEW_EVERY_N_WATERMARKS = 5;

    //region Flavour checks
    public static boolean isImageWatermarkLite(Context context) {
        return PACKAGE_IMAGE_LITE.equals(context.getPackageName());
    }

    public static boolean isImageWatermarkPro(Context context) {
        return PACKAGE_IMAGE_PRO.equals(context.getPackageName());
    }

    public static boolean isVideoWatermarkLite(Context context) {
        return PACKAGE_VIDEO_LITE.equals(context.getPackageName());
    }

    public static boolean isVideoWatermarkPro(Context context) {
        return PACKAGE_VIDEO_PRO.equals(context.getPackageName());
    }

    public static boolean isImageWatermark(Context context) {
        return isImageWatermarkLite(context) || isImageWatermarkPro(context);
    }

    public static boolean isVideoWatermark(Context context) {
        return isVideoWatermarkLite(context) || isVideoWatermarkPro(context);
    }

    public static boolean isWatermarkLite(Context context) {
        return isImageWatermarkLite(context) || isVideoWatermarkLite(context);
    }

    public static boolean isWatermarkPro(Context context) {
        return isImageWatermarkPro(context) || isVideoWatermarkPro(context);
    }

    /**
     * Tags crash reports and the app log (which bug reports carry) with the flavour running.
     */
    public static void setAppType(Context context) {
        String appType = (isImageWatermark(context) ? "Image" : isVideoWatermark(context) ? "Video" : "Unknown")
                + (isWatermarkPro(context) ? "Pro" : isWatermarkLite(context) ? "Lite" : "");
        FirebaseCrashlytics.getInstance().setCustomKey("AppType", appType);
        Logger.writeSummaryLog(CommonMethods.class.getSimpleName(), "setAppType()", "App type: " + appType, true);
    }

    /**
     * Tags crash reports and the app log (which bug reports carry) with the device's maker and
     * model, e.g. "Google Pixel 7".
     */
    public static void setDeviceName(Context context) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String deviceName = model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))
                ? model : manufacturer + " " + model;
        if (!deviceName.isEmpty()) {
            deviceName = deviceName.substring(0, 1).toUpperCase(Locale.ROOT) + deviceName.substring(1);
        }
        FirebaseCrashlytics.getInstance().setCustomKey("DeviceName", deviceName);
        Logger.writeSummaryLog(CommonMethods.class.getSimpleName(), "setDeviceName()", "Device: " + deviceName
                + " (" + context.getPackageName() + ", API " + Build.VERSION.SDK_INT + ")", true);
    }
    //endregion

    //region SDK checks
    /**
     * API 21 or 22, where every permission is granted at install time.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * API 23 and later, where dangerous permissions are asked for at run time.
     */
    public static boolean isGreaterThanLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean has9Pie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean hasQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
    //endregion

    //region Screen measures
    /**
     * Stores the usable window size in fScreenWidth and fScreenHeight, the height less the status
     * bar, which the canvas screens lay out in.
     */
    @SuppressWarnings("deprecation")
    public static void setPhoneDimens(App app) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = app.getResources().getDisplayMetrics();
        }
        int statusBarHeight = 0;
        int resourceId = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = app.getResources().getDimensionPixelSize(resourceId);
        }
        fScreenWidth = metrics.widthPixels;
        fScreenHeight = metrics.heightPixels - statusBarHeight;
        Logger.errorLog("ezyWM", "setPhoneDimens: Width=" + fScreenWidth + " Height=" + fScreenHeight
                + " StatusBar=" + statusBarHeight + " Cutout=" + app.deviceHasCutout, true);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen size class: 1 small, 2 normal, 3 large, 4 xlarge (Configuration.SCREENLAYOUT_SIZE_*).
     */
    public static int getScreenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isTablet(Context context) {
        return getScreenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float convertDipToPixels(float dip, Context context) {
        return PickImageActivityV3.convertDpToPixel(dip, context);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * first / second, e.g. the width-to-height ratio of a canvas.
     */
    public static float ratio(float first, float second) {
        return first / second;
    }

    /**
     * Distance in pixels between the first two pointers.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees of the line from the second pointer to the first.
     */
    public static float rotation(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    /**
     * Milliseconds as "HH:mm:ss", e.g. 3723000 gives "01:02:03".
     */
    public static String millisecondTime(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds % 3600) / 60, totalSeconds % 60);
    }

    public static void animateHeightTo(final View view, int height, final AnimationInterface animationInterface) {
        animateSizeTo(view, view.getHeight(), height, true, animationInterface);
    }

    public static void animateWidthTo(final View view, int width, final AnimationInterface animationInterface) {
        animateSizeTo(view, view.getWidth(), width, false, animationInterface);
    }

    /**
     * Animates the layout height or width from its current size to the target, calling
     * animationStart when it begins and animationEnd when it has reached the target.
     */
    private static void animateSizeTo(final View view, int from, int to, final boolean isHeight, final AnimationInterface animationInterface) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (isHeight) {
                layoutParams.height = (int) animation.getAnimatedValue();
            } else {
                layoutParams.width = (int) animation.getAnimatedValue();
            }
            view.setLayoutParams(layoutParams);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animationInterface != null) {
                    animationInterface.animationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationInterface != null) {
                    animationInterface.animationEnd();
                }
            }
        });
        animator.start();
    }
    //endregion

    //region Dialogs
    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context, R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.OK, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showAlertDialog(Context context, String title, String message, boolean cancelable, View.OnClickListener onOkClicked) {
        showAlertDialog(context, title, message, context.getString(R.string.OK), cancelable, onOkClicked);
    }

    /**
     * One-button alert. The button closes the dialog and then runs onButtonClicked, if any.
     */
    public static void showAlertDialog(Context context, String title, String message, String buttonText, boolean cancelable, View.OnClickListener onButtonClicked) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, null)
                .create();
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            alertDialog.dismiss();
            if (onButtonClicked != null) {
                onButtonClicked.onClick(v);
            }
        });
    }

    public static void showDialogBox(Context context, String message, String title) {
        showAlertDialog(context, title, message);
    }

    public static void showKeyboardforDialog(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns true when the file's extension is one the app can open. isImageRequired asks for an
     * image whatever the flavour (watermark logos, template backgrounds). Otherwise the image app
     * takes images, and the video app takes videos and also images, which it adds as watermarks.
     * When the file is refused and showDialog is set, an alert says so.
     */
    public static boolean showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(Context context, String path, boolean showDialog, boolean isImageRequired) {
        String extension = path == null ? "" : getExtensionWithDot(path).toLowerCase(Locale.ROOT);
        boolean isImage = FileType.FORMAT_IMAGE.contains(extension);
        boolean isVideo = FileType.FORMAT_VIDEO.contains(extension);
        boolean isSupported;
        if (isImageRequired || isImageWatermark(context)) {
            isSupported = isImage;
        } else {
            isSupported = isVideo || isImage;
        }
        if (!isSupported && showDialog) {
            showAlertDialog(context, null, context.getString(R.string.file_not_supported));
        }
        return isSupported;
    }
    //endregion

    //region Files
    public static void copyInputStreamToOutputStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Both streams are closed here; the callers hand over streams they never close.
        try {
            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
        } finally {
            try {
                inputStream.close();
            } finally {
                outputStream.close();
            }
        }
    }

    /**
     * Copies source onto destination, creating the destination's folder when missing.
     */
    public static void copyFile(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream inputStream = new FileInputStream(source);
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(destination);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        copyInputStreamToOutputStream(inputStream, outputStream);
    }

    /**
     * Copies a file, or a folder with all it holds, into destinationFolder and returns the path of
     * the copy. On failure the source path is returned, so callers go on with the original.
     */
    public static String copyFileOrDirectory(String sourcePath, String destinationFolder) {
        File source = new File(sourcePath);
        File destination = new File(destinationFolder, source.getName());
        try {
            copyRecursively(source, destination);
            return destination.getAbsolutePath();
        } catch (IOException e) {
            Logger.writeExceptionLog(CommonMethods.class.getSimpleName(), "copyFileOrDirectory()", "Exception occurred", e, true);
            return sourcePath;
        }
    }

    private static void copyRecursively(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.exists() && !destination.mkdirs()) {
                throw new IOException("Cannot create " + destination);
            }
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyRecursively(new File(source, child), new File(destination, child));
                }
            }
        } else {
            copyFile(source, destination);
        }
    }

    /**
     * Deletes a file, or a folder and everything in it. Returns true when nothing is left.
     */
    public static boolean deleteDirectory(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Free bytes on the shared external storage, 0 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static void clearMemory() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        Runtime.getRuntime().gc();
    }

    public static void runScannerForViewingLastFileInGallery(Context context, File file) {
        ImageProcess.runScannerForViewingLastImageInGallery(file.getAbsolutePath(), context);
    }

    /**
     * True for an existing, non-empty file whose extension is an image (isImage) or a video.
     */
    public static boolean checkFileIfIsImageOrVideo(File file, boolean isImage) {
        if (file == null || !file.isFile() || file.length() <= 0) {
            return false;
        }
        String extension = getExtensionWithDot(file.getName()).toLowerCase(Locale.ROOT);
        return isImage ? FileType.FORMAT_IMAGE.contains(extension) : FileType.FORMAT_VIDEO.contains(extension);
    }

    public static boolean isVideoFile(String path) {
        return path != null && FileType.FORMAT_VIDEO.contains(getExtensionWithDot(path).toLowerCase(Locale.ROOT));
    }

    /**
     * The extension of a content or file Uri without the dot, e.g. "jpg"; "" when unknown.
     */
    public static String getExtensionFromUri(Context context, Uri uri) {
        String extension = "";
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                    extension = getExtensionWithoutDot(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                }
            } catch (Exception e) {
                Logger.writeExceptionLog(CommonMethods.class.getSimpleName(), "getExtensionFromUri()", "Exception occurred", e, true);
            }
            if (extension.isEmpty()) {
                String mimeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
                if (mimeExtension != null) {
                    extension = mimeExtension;
                }
            }
        } else {
            extension = getExtensionWithoutDot(uri.getPath());
        }
        return extension.toLowerCase(Locale.ROOT);
    }

    /**
     * The file path behind a Uri: file Uris, MediaStore and storage documents, and content Uris
     * that expose the DATA column. Null when no path can be found.
     */
    public static String getRealPathFromURI(Class<?> caller, Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (DocumentsContract.isDocumentUri(context, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                String[] split = documentId.split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                    Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && documentId.startsWith("raw:")) {
                    return documentId.substring("raw:".length());
                }
            }
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(context, uri, null, null);
            }
        } catch (Exception e) {
            Logger.writeExceptionLog(caller.getSimpleName(), "getRealPathFromURI()", "Exception occurred for " + uri, e, true);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                }
            }
        }
        return null;
    }

    /**
     * The path of the file another app shared with an ACTION_SEND (EXTRA_STREAM) or ACTION_VIEW
     * (data) intent. When the Uri has no readable file path, its content is copied into the app's
     * cache and that copy's path is returned. Null when nothing could be read.
     */
    public static String getSharedFilePath(Intent intent, Context context) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            uri = intent.getData();
        }
        if (uri == null) {
            return null;
        }
        String path = getRealPathFromURI(CommonMethods.class, context, uri);
        if (path != null && new File(path).canRead()) {
            return path;
        }
        try {
            String extension = getExtensionFromUri(context, uri);
            File copy = new File(FileUtils.getDefaultCachePath(context), "Shared_" + System.currentTimeMillis()
                    + (extension.isEmpty() ? "" : "." + extension));
            copyInputStreamToOutputStream(context.getContentResolver().openInputStream(uri), new FileOutputStream(copy));
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Logger.writeExceptionLog(CommonMethods.class.getSimpleName(), "getSharedFilePath()", "Exception occurred for " + uri, e, true);
            return null;
        }
    }

    /**
     * A new image file name without extension, e.g. "IMG_20240131_235959".
     */
    public static String getImageFileNameWithoutExtension() {
        return "IMG_" + getDateTimeFromTimeStamp(System.currentTimeMillis());
    }

    /**
     * A time stamp for file names, e.g. "20240131_235959".
     */
    public static String getDateTimeFromTimeStamp(long timeStamp) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(timeStamp));
    }

    /**
     * Whole days from the first time stamp to the second, both in milliseconds.
     */
    public static long getDifferenceIndaysFromTimeStamps(long fromTimeStamp, long toTimeStamp) {
        return (toTimeStamp - fromTimeStamp) / (24L * 60 * 60 * 1000);
    }

    /**
     * The extension the exported image is written with, per the Settings file format: the
     * destination's own for PRESERVE ("jpg" when it has none), otherwise png or jpg. HEIC has no
     * encoder here, so it is written as jpg. withDot adds the leading dot.
     */
    public static String getSaveImageFormatExtension(String destinationPath, boolean withDot) {
        String extension;
        PreserveFileFormat format = Settings.get().getFileFormat();
        switch (format) {
            case PNG:
                extension = "png";
                break;
            case PRESERVE:
                extension = getExtensionWithoutDot(destinationPath).toLowerCase(Locale.ROOT);
                if (extension.isEmpty() || extension.equals("heic")) {
                    extension = "jpg";
                }
                break;
            default:
                extension = "jpg";
                break;
        }
        return withDot ? "." + extension : extension;
    }

    private static String getExtensionWithDot(String path) {
        return com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils.FileUtils.getExtension(path);
    }

    private static String getExtensionWithoutDot(String path) {
        String extension = getExtensionWithDot(path);
        return extension.isEmpty() ? "" : extension.substring(1);
    }
    //endregion

    //region Recents
    /**
     * Copies a watermark image into the recents folder as "Recent_<time>.<ext>" and returns the
     * copy's path; on failure the original path is returned.
     */
    public static String saveRecentlyMarkedWatermarkImage(Context context, String imagePath) {
        File folder = Common.getT_RecentySavedWatermarkImages(context);
        String extension = getExtensionWithDot(imagePath).toLowerCase(Locale.ROOT);
        File recent = new File(folder, "Recent_" + System.currentTimeMillis() + (extension.isEmpty() ? ".png" : extension));
        try {
            copyFile(new File(imagePath), recent);
            return recent.getAbsolutePath();
        } catch (IOException e) {
            Logger.writeExceptionLog(CommonMethods.class.getSimpleName(), "saveRecentlyMarkedWatermarkImage()", "Exception occurred", e, true);
            return imagePath;
        }
    }

    /**
     * Writes the thumbnail of a recents image as "Recent_thumb_<time>.<ext>" beside the others, the
     * name from which the canvas finds the full image again ("Recent_<time>.<ext>"). Returns its
     * path, or null when it cannot be made.
     */
    public static String saveRecentlyMarkedWatermarkImage_Thumbnail(Context context, String recentImagePath) {
        File folder = Common.getT_RecentySavedWatermarkImages_Thumbnail(context);
        String baseName = new File(recentImagePath).getName();
        String extension = getExtensionWithDot(baseName).toLowerCase(Locale.ROOT);
        baseName = baseName.substring(0, baseName.length() - extension.length());
        String[] parts = baseName.split("_");
        File thumbnail = new File(folder, "Recent_thumb_" + parts[parts.length - 1] + (extension.isEmpty() ? ".png" : extension));

        Bitmap bitmap = decodeSampled(recentImagePath, Math.max(1, getScreenWidth(context) / 4));
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateBitmap(bitmap, getOrientationOfImage(recentImagePath));
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            bitmap.compress(getCompressFormat(extension), 100, out);
            return thumbnail.getAbsolutePath();
        } catch (IOException e) {
            Logger.writeExceptionLog(CommonMethods.class.getSimpleName(), "saveRecentlyMarkedWatermarkImage_Thumbnail()", "Exception occurred", e, true);
            return null;
        } finally {
            bitmap.recycle();
        }
    }
    //endregion

    //region Bitmaps and EXIF
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * True when the image has no more pixels than the export works on (TARGET_MAX_IMAGE_SIZE), or
     * when its size is unknown.
     */
    public static boolean isImageIsOfTargetSize(BitmapFactory.Options options) {
        if (options == null || options.outWidth <= 0 || options.outHeight <= 0) {
            return true;
        }
        return (long) options.outWidth * options.outHeight <= AppConstants.TARGET_MAX_IMAGE_SIZE;
    }

    /**
     * Writes a copy of the image scaled down to TARGET_MAX_IMAGE_SIZE pixels into the cache and
     * returns its path, or null on failure. The copy's pixels are already turned by the EXIF
     * orientation, so callers do not rotate it again.
     */
    public static String getBackgroundImageInMaxSizePath(String imagePath, Context context, BitmapFactory.Options options) {
        try {
            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                return null;
            }
            double scale = Math.sqrt((double) AppConstants.TARGET_MAX_IMAGE_SIZE / ((double) width * height));
            if (scale >= 1) {
                return imagePath;
            }
            int targetWidth = Math.max(1, (int) (width * scale));
            int targetHeight = Math.max(1, (int) (height * scale));

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodeOptions.inSampleSize = 1;
            while (width / (decodeOptions.inSampleSize * 2) >= targetWidth && height / (decodeOptions.inSampleSize * 2) >= targetHeight) {
                decodeOptions.inSampleSize *= 2;
            }
            Bitmap decoded = BitmapFactory.decodeFile(imagePath, decodeOptions);
            if (decoded == null) {
                return null;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
            if (scaled != decoded) {
                decoded.recycle();
            }
            scaled = rotateBitmap(scaled, getOrientationOfImage(imagePath));

            String extension = getExtensionWithDot(imagePath).toLowerCase(Locale.ROOT);
            Bitmap.CompressFormat format = getCompressFormat(extension);
            if (format == Bitmap.CompressFormat.PNG) {
                extension = ".png";
            }
            File resized = new File(FileUtils.getDefaultCachePath(context), "MaxSize_" + System.currentTimeMillis() + extension);
            try (FileOutputStream out = new FileOutputStream(resized)) {
                scaled.compress(format, 100, out);
            } finally {
                scaled.recycle();
            }
            Logger.errorLog("ezyWM", "Image resized from " + width + "x" + height + " to " + targetWidth + "x" + targetHeight, true);
            return resized.getAbsolutePath();
        } catch (Exception | OutOfMemoryError e) {
            Logger.errorLog("ezyWM", "getBackgroundImageInMaxSizePath Error = " + e.getMessage(), true);
            return null;
        }
    }

    /**
     * EXIF rotation in degrees clockwise (0, 90, 180 or 270); 0 when unknown.
     */
    public static int getOrientationOfImage(String imagePath) {
        if (imagePath == null) {
            return 0;
        }
        try {
            return new ExifInterface(imagePath).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Copies the EXIF data of file A onto file B. B's pixels are already upright, so its
     * orientation is set to normal rather than copied.
     */
    public static void copyExifDataFromFileAToFileB(String sourcePath, String destinationPath) throws IOException {
        ExifInterface source = new ExifInterface(sourcePath);
        ExifInterface destination = new ExifInterface(destinationPath);
        String[] tags = {
                ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
                ExifInterface.TAG_OFFSET_TIME, ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
                ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE,
                ExifInterface.TAG_ARTIST, ExifInterface.TAG_COPYRIGHT, ExifInterface.TAG_IMAGE_DESCRIPTION,
                ExifInterface.TAG_USER_COMMENT,
                ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
                ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
                ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
                ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
                ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD
        };
        for (String tag : tags) {
            String value = source.getAttribute(tag);
            if (value != null) {
                destination.setAttribute(tag, value);
            }
        }
        destination.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        destination.saveAttributes();
    }

    /**
     * Decodes the image as a mutable ARGB_8888 bitmap (callers draw on it), sampled down when it
     * has more than TARGET_MAX_IMAGE_SIZE pixels. Null when it cannot be decoded.
     */
    public static Bitmap decodeImageFile(String path) {
        BitmapFactory.Options bounds = getBitmapOptions(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;
        while (bounds.outWidth > 0 && (long) (bounds.outWidth / options.inSampleSize) * (bounds.outHeight / options.inSampleSize)
                > AppConstants.TARGET_MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.errorLog("ezyWM", "decodeImageFile OutOfMemoryError for " + path, true);
            return null;
        }
    }

    /**
     * Scales the bitmap to newWidth, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmap2(Context context, Bitmap bitmap, int newWidth) {
        if (bitmap == null || bitmap.getWidth() <= 0 || newWidth <= 0) {
            return bitmap;
        }
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * (newWidth / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static boolean isPortraitImage(BitmapFactory.Options options) {
        return options.outHeight > options.outWidth;
    }

    public static boolean isPortraitImage(Bitmap bitmap) {
        return bitmap.getHeight() > bitmap.getWidth();
    }

    public static boolean isPortraitVideo(int width, int height) {
        return height > width;
    }

    /**
     * Loads the image at full size with its EXIF orientation applied and nothing cached. It runs
     * on the calling thread, so it must not be called on the UI thread.
     */
    public static Bitmap loadScaledImageUsingImageLoaderSynchronously(Context context, String path) {
        return getImageLoader(context).loadImageSync("file://" + path, getSyncImageOptions(ImageScaleType.NONE));
    }

    /**
     * As above, scaled down to fit width x height (never up).
     */
    public static Bitmap loadScaledImageUsingImageLoaderSynchronously(Context context, String path, int width, int height) {
        if (width <= 0 || height <= 0) {
            return loadScaledImageUsingImageLoaderSynchronously(context, path);
        }
        return getImageLoader(context).loadImageSync("file://" + path, new ImageSize(width, height), getSyncImageOptions(ImageScaleType.EXACTLY));
    }

    private static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    @SuppressWarnings("deprecation")
    private static DisplayImageOptions getSyncImageOptions(ImageScaleType scaleType) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisc(false)
                .imageScaleType(scaleType).build();
    }

    /**
     * Draws a drawable resource (vector or bitmap) into a new bitmap of its intrinsic size.
     */
    public static Bitmap getBitmapForSVG(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Decodes the image sampled and scaled so its longer side is at most maxSide.
     */
    static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options bounds = getBitmapOptions(path);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap.CompressFormat getCompressFormat(String extensionWithDot) {
        switch (extensionWithDot.toLowerCase(Locale.ROOT)) {
            case ".jpg":
            case ".jpeg":
                return Bitmap.CompressFormat.JPEG;
            case ".webp":
                return Bitmap.CompressFormat.WEBP;
            default:
                return Bitmap.CompressFormat.PNG;
        }
    }
    //endregion

    //region OpenCV steps of the image export
    /**
     * Loads a watermark image as a 4-channel BGRA Mat, turned by its EXIF orientation as the canvas
     * showed it. logoRect holds the file's pixel size; a logo larger than the canvas is decoded
     * at a power-of-two reduction that still covers the canvas. Null when it cannot be loaded.
     */
    public static Mat getForegroundImageMat(Context context, int canvasWidth, int canvasHeight, String logoPath, RectF logoRect) {
        try {
            if (logoPath == null || !new File(logoPath).exists()) {
                Logger.errorLog("ezyWM", "getForegroundImageMat: no logo file at " + logoPath, true);
                return null;
            }
            int logoWidth = (int) logoRect.width();
            int logoHeight = (int) logoRect.height();
            if (logoWidth <= 0 || logoHeight <= 0) {
                BitmapFactory.Options bounds = getBitmapOptions(logoPath);
                logoWidth = bounds.outWidth;
                logoHeight = bounds.outHeight;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            while (canvasWidth > 0 && canvasHeight > 0
                    && logoWidth / (options.inSampleSize * 2) >= canvasWidth && logoHeight / (options.inSampleSize * 2) >= canvasHeight) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(logoPath, options);
            if (bitmap == null) {
                Logger.errorLog("ezyWM", "getForegroundImageMat: logo could not be decoded " + logoPath, true);
                return null;
            }
            bitmap = rotateBitmap(bitmap, getOrientationOfImage(logoPath));
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap argb = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                bitmap.recycle();
                bitmap = argb;
            }
            Mat logo = new Mat();
            // bitmapToMat gives RGBA; the canvas Mat is BGRA.
            Utils.bitmapToMat(bitmap, logo);
            bitmap.recycle();
            Imgproc.cvtColor(logo, logo, Imgproc.COLOR_RGBA2BGRA);
            return logo;
        } catch (Exception | OutOfMemoryError e) {
            Logger.errorLog("ezyWM", "getForegroundImageMat Error = " + e.getMessage(), true);
            return null;
        }
    }

    /**
     * True when the watermark's box (view coordinates) does not overlap the canvas view at all.
     */
    public static boolean isImageTotallyOutsideCanvas(RectF watermarkRect, RectF canvasViewRect) {
        return watermarkRect.right <= canvasViewRect.left || watermarkRect.left >= canvasViewRect.right
                || watermarkRect.bottom <= canvasViewRect.top || watermarkRect.top >= canvasViewRect.bottom;
    }

    /**
     * Cuts away the part of the watermark Mat that lies outside the canvas, and moves pixelOffset
     * (the Mat's top-left corner in canvas pixels) to where the kept part starts.
     * <p>
     * First pass (before the matrix scale, no canvas Mat): watermarkRect is the watermark's box in
     * view coordinates and sourceMat covers exactly that box, so the part inside the canvas view
     * (left, top, right, bottom) is kept by the same fractions of the Mat. An offset below 0 then
     * becomes 0.
     * Second pass (after scaling, with the canvas Mat): what still reaches past the canvas Mat's
     * edges is cut, so the overlay fits in the canvas at pixelOffset.
     * A watermark with no part on the canvas is returned unchanged; the caller skips its overlay.
     */
    public static Mat getCroppedMat(RectF watermarkRect, float canvasViewWidth, Mat mat, boolean bCroppedFirstTime, Mat canvasMat,
                                    Mat sourceMat, float left, float top, float bottom, float right, Point pixelOffset) {
        int x0, y0, x1, y1;
        if (bCroppedFirstTime || canvasMat == null) {
            if (canvasViewWidth <= 0 || watermarkRect.width() <= 0 || watermarkRect.height() <= 0
                    || isImageTotallyOutsideCanvas(watermarkRect, new RectF(left, top, right, bottom))) {
                return mat;
            }
            double fromLeft = (Math.max(watermarkRect.left, left) - watermarkRect.left) / watermarkRect.width();
            double fromTop = (Math.max(watermarkRect.top, top) - watermarkRect.top) / watermarkRect.height();
            double toRight = (Math.min(watermarkRect.right, right) - watermarkRect.left) / watermarkRect.width();
            double toBottom = (Math.min(watermarkRect.bottom, bottom) - watermarkRect.top) / watermarkRect.height();
            x0 = (int) Math.floor(fromLeft * sourceMat.cols());
            y0 = (int) Math.floor(fromTop * sourceMat.rows());
            x1 = (int) Math.ceil(toRight * sourceMat.cols());
            y1 = (int) Math.ceil(toBottom * sourceMat.rows());
        } else {
            x0 = (int) Math.max(0, -pixelOffset.x);
            y0 = (int) Math.max(0, -pixelOffset.y);
            x1 = (int) Math.min(mat.cols(), canvasMat.cols() - pixelOffset.x);
            y1 = (int) Math.min(mat.rows(), canvasMat.rows() - pixelOffset.y);
        }
        x0 = Math.max(0, Math.min(x0, mat.cols()));
        y0 = Math.max(0, Math.min(y0, mat.rows()));
        x1 = Math.max(0, Math.min(x1, mat.cols()));
        y1 = Math.max(0, Math.min(y1, mat.rows()));
        if (x1 <= x0 || y1 <= y0) {
            return mat;
        }
        pixelOffset.x = Math.max(0, pixelOffset.x);
        pixelOffset.y = Math.max(0, pixelOffset.y);
        if (x0 == 0 && y0 == 0 && x1 == mat.cols() && y1 == mat.rows()) {
            return mat;
        }
        return mat.submat(new Rect(x0, y0, x1 - x0, y1 - y0)).clone();
    }

    /**
     * Writes the Mat to the path in the format its extension names; JPEG at the quality chosen in
     * Settings. Returns true when the file was written.
     */
    public static boolean saveMatToPath(String path, Mat mat) {
        try {
            String extension = getExtensionWithDot(path).toLowerCase(Locale.ROOT);
            if (extension.equals(".jpg") || extension.equals(".jpeg")) {
                Mat bgr = mat;
                if (mat.channels() == 4) {
                    bgr = new Mat();
                    Imgproc.cvtColor(mat, bgr, Imgproc.COLOR_BGRA2BGR);
                }
                boolean isSaved = Imgcodecs.imwrite(path, bgr, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, Settings.get().getJPEGCompression()));
                if (bgr != mat) {
                    bgr.release();
                }
                return isSaved;
            }
            return Imgcodecs.imwrite(path, mat);
        } catch (Exception e) {
            Logger.writeExceptionLog(CommonMethods.class.getSimpleName(), "saveMatToPath()", "Exception occurred for " + path, e, true);
            return false;
        }
    }
    //endregion

    //region Video
    /**
     * Lays the watermark PNG (the size of the displayed video frame) over the whole video on the
     * GPU and writes the result to outputPath. The bitrate is the source's ("" or null keeps the
     * composer's own). Progress and the result go to the listener.
     */
    public static void workVideoByGPU(String inputPath, String watermarkImagePath, String outputPath, String bitrate, GPUMp4Composer.Listener listener) {
        if (watermarkImagePath == null || !new File(watermarkImagePath).isFile()) {
            listener.onFailed(new FileNotFoundException("No watermark image at " + watermarkImagePath));
            return;
        }
        GPUMp4Composer composer = new GPUMp4Composer(inputPath, outputPath)
                .watermark(watermarkImagePath)
                .listener(listener);
        try {
            int videoBitrate = bitrate == null ? 0 : Integer.parseInt(bitrate.trim());
            if (videoBitrate > 0) {
                composer.videoBitrate(videoBitrate);
            }
        } catch (NumberFormatException e) {
            Logger.errorLog("ezyWM", "workVideoByGPU: bitrate not a number: " + bitrate, true);
        }
        composer.start();
    }
    //endregion

    //region Memory and services
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    //endregion

    //region Settings: language, layout direction, save format and resolution
    /**
     * Applies the language chosen in Settings to the context's resources. Activities call it
     * before super.onCreate, services at start.
     */
    @SuppressWarnings("deprecation")
    public static void updateAppLanguage(Context context) {
        Settings.init(context.getApplicationContext());
        Locale locale = getChosenLocale();
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Lays the window out in the direction of the chosen language.
     */
    public static void setLayoutDirection(Window window) {
        window.getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(getChosenLocale()));
    }

    private static Locale getChosenLocale() {
        Language language;
        try {
            language = Language.valueOf(Settings.get().getChosen_Language());
        } catch (IllegalArgumentException e) {
            language = Language.ENGLISH;
        }
        switch (language) {
            case CHINESE_SIMPLIFIED:
                return Locale.SIMPLIFIED_CHINESE;
            case CHINESE_TRADITIONAL:
                return Locale.TRADITIONAL_CHINESE;
            case DUTCH:
                return new Locale("nl");
            case FRENCH:
                return Locale.FRENCH;
            case GERMAN:
                return Locale.GERMAN;
            case ITALIAN:
                return Locale.ITALIAN;
            case JAPANESE:
                return Locale.JAPANESE;
            case KOREAN:
                return Locale.KOREAN;
            case PORTUGUESE:
                return new Locale("pt");
            case SPANISH:
                return new Locale("es");
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Fills Common.iSaveImageResolutionWidth/Height from the save resolution in Settings (0 x 0
     * for MAINTAIN), which the image export reads. Missing settings get their defaults first: the
     * file format PRESERVE, the resolution RES1600 in the image lite app and MAINTAIN otherwise.
     * The image lite app cannot keep the full size, so MAINTAIN becomes RES1600 there.
     */
    public static void setSharedPreferencesForSaveImageFormatAndResolution(Context context) {
        Settings.init(context.getApplicationContext());
        if (!Settings.get().isContainsSaveImageFormat()) {
            Settings.get().setFileFormat(PreserveFileFormat.PRESERVE);
        }
        if (!Settings.get().isContainsSaveImageResolution()) {
            Settings.get().setSaveImageResolution(isImageWatermarkLite(context) ? MaintainImageResolution.RES1600 : MaintainImageResolution.MAINTAIN);
        }
        MaintainImageResolution resolution = Settings.get().getSaveImageResolution();
        if (resolution == MaintainImageResolution.MAINTAIN && isImageWatermarkLite(context)) {
            resolution = MaintainImageResolution.RES1600;
            Settings.get().setSaveImageResolution(resolution);
        }
        // The same sizes SettingsActivity stores when a resolution is picked.
        switch (resolution) {
            case RES1600:
                Common.iSaveImageResolutionWidth = 1600;
                Common.iSaveImageResolutionHeight = 768;
                break;
            case RES1024:
                Common.iSaveImageResolutionWidth = 1024;
                Common.iSaveImageResolutionHeight = 640;
                break;
            case RES960:
                Common.iSaveImageResolutionWidth = 960;
                Common.iSaveImageResolutionHeight = 320;
                break;
            default:
                Common.iSaveImageResolutionWidth = 0;
                Common.iSaveImageResolutionHeight = 0;
                break;
        }
    }
    //endregion

    //region Store, sharing, settings window and bug report
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.setFlags(intent.getFlags());
            context.startActivity(web);
        }
    }

    public static void shareIntent(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, appName));
    }

    /**
     * Opens the system page of this app, where the user can grant permanently denied permissions.
     */
    public static void openAppSettingsWindow(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks Google Play for the in-app review card after every REVIEW_EVERY_N_WATERMARKS successful
     * watermarks. Play itself decides whether the card is shown.
     */
    public static void startReviewFlowIfNecessary(Activity activity) {
        int count = Settings.get().getSuccessfulWatermarkCount();
        if (count <= 0 || count % REVIEW_EVERY_N_WATERMARKS != 0) {
            return;
        }
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful() && !activity.isFinishing()) {
                reviewManager.launchReviewFlow(activity, task.getResult());
            } else {
                Logger.errorLog("ezyWM", "Review flow not available", true);
            }
        });
    }

    /**
     * Composes an email to the app's address with the zipped log attached (through the app's
     * FileProvider). Without an email app, an alert says so.
     */
    public static void sendEmailReportBug(Activity activity, String zipFilePath) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.contest_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " - " + activity.getString(R.string.report_bug));
        intent.putExtra(Intent.EXTRA_TEXT, "App: " + activity.getPackageName() + " " + Common.getCurrentAppVersion(activity)
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n\n");
        if (zipFilePath != null && new File(zipFilePath).exists()) {
            try {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", new File(zipFilePath));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                // The log folder is not shared by the FileProvider; the mail goes without the zip.
                Logger.writeExceptionLog(CommonMethods.class.getSimpleName(), "sendEmailReportBug()", "Log zip cannot be attached", e, true);
            }
        }
        // The selector limits the choice to apps that handle mailto:, i.e. email apps.
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.report_bug)));
        } else {
            showAlertDialog(activity, null, "Email " + " " + activity.getString(R.string.ID_NOT_INSTALLED));
        }
    }
    //endregion

    //region Analytics and Facebook login flag
    /**
     * Logs the event with its parameters through the app's analytics.
     */
    public static void addFlurryAnalyticsEvent(Map<String, String> params, String eventName) {
        Analytics.instance().logEvent(eventName, params);
    }

    public static boolean getFBTokenPrefrence(Context context) {
        return "YES".equalsIgnoreCase(Common.readPreferences(context, KEY_FACEBOOK_LOGIN, ""));
    }

    public static void addFBToken(Context context, boolean isLoggedIn) {
        Common.savePreferences(context, KEY_FACEBOOK_LOGIN, isLoggedIn ? "YES" : "");
    }

    public static void removeFBToken(Context context) {
        addFBToken(context, false);
    }
    //endregion

    //region Firebase topics
    /**
     * Subscribes to the topic for the chosen language, e.g. "ALL_USER_en", so a language change
     * moves the user to the matching topic.
     */
    public static void subscribeFirebaseTopic(String topic, TopicSubscriptionInterface topicSubscriptionInterface) {
        final String languageTopic = topic + getChosenLocale().toLanguageTag();
        FirebaseMessaging.getInstance().subscribeToTopic(languageTopic).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (topicSubscriptionInterface != null) {
                    topicSubscriptionInterface.subscriptionSuccessful();
                }
            } else {
                Logger.errorLog("FirebaseTopic", "Subscribing to " + languageTopic + " failed", true);
            }
        });
    }

    public static void unsubscribeFirebaseTopic(String topic, TopicSubscriptionInterface topicSubscriptionInterface) {
        final String languageTopic = topic + getChosenLocale().toLanguageTag();
        FirebaseMessaging.getInstance().unsubscribeFromTopic(languageTopic).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (topicSubscriptionInterface != null) {
                    topicSubscriptionInterface.unSubscribedSuccessful();
                }
            } else {
                Logger.errorLog("FirebaseTopic", "Unsubscribing from " + languageTopic + " failed", true);
            }
        });
    }
    //endregion

    //region Google sign-in and Drive
    public static GoogleSignInClient getGoogleSignInClient(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE_READONLY))
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    /**
     * Hands an account already signed in with Drive read access straight to the callback;
     * otherwise starts the sign-in screen, whose result comes back under requestCode.
     */
    public static void googleSignInRequest(Activity activity, int requestCode, Callback<GoogleSignInAccount> callback) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null && GoogleSignIn.hasPermissions(account, new Scope(DriveScopes.DRIVE_READONLY))) {
            callback.call(account);
        } else {
            activity.startActivityForResult(getGoogleSignInClient(activity).getSignInIntent(), requestCode);
        }
    }

    /**
     * Reads the sign-in screen's result; null when sign-in failed.
     */
    public static GoogleSignInSuccessResponse googleSignInOnActivityResult(Activity activity, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful() && task.getResult() != null) {
            return getGoogleSignInSuccessResponse(activity, task.getResult());
        }
        Logger.errorLog("ezyWM", "Google sign-in failed", true);
        return null;
    }

    /**
     * The HTTP transport, JSON factory and an initializer that signs every Drive request with
     * the account's OAuth token for Drive read access.
     */
    public static GoogleSignInSuccessResponse getGoogleSignInSuccessResponse(Context context, GoogleSignInAccount account) {
        final Context appContext = context.getApplicationContext();
        final Account androidAccount = account.getAccount();
        HttpRequestInitializer initializer = request -> {
            try {
                String token = GoogleAuthUtil.getToken(appContext, androidAccount, "oauth2:" + DriveScopes.DRIVE_READONLY);
                request.getHeaders().setAuthorization("Bearer " + token);
            } catch (GoogleAuthException e) {
                throw new IOException("Google authorization failed", e);
            }
        };
        return new GoogleSignInSuccessResponse(new NetHttpTransport(), GsonFactory.getDefaultInstance(), initializer);
    }
    //endregion
}
