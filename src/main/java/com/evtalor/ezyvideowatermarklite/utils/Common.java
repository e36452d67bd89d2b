package com.evtalor.ezyvideowatermarklite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.OurMoreAppsDialogFragment;
import com.evtalor.ezywatermarklite.Utils.AppConstants;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2.PickImageActivityV3;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.utils.FileUtils;
import com.facebook.AccessToken;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

import org.opencv.core.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by both flavours: the app's folders, preferences, network checks, bitmap
 * helpers, the Facebook Graph addresses and the licence check. Implementing AppConstants makes
 * its constants (CHECK_LIECENCSE_TEST among them) readable through this class.
 */
public class Common implements AppConstants {

    /**
     * Root of the app's private files. Every getT_* folder except the exports lives under it.
     */
    private static final String APP_ROOT_FOLDER = ".EzyWatermark";

    /**
     * The save box of the lite image export, set from Settings (SettingsActivity and
     * CommonMethods.setSharedPreferencesForSaveImageFormatAndResolution). 0 means not chosen yet.
     */
    public static int iSaveImageResolutionWidth = 0;
    public static int iSaveImageResolutionHeight = 0;

    /**
     * Set by TemplateActivity when a template was just created for batch watermarking.
     */
    public static TempBean newlyCreatedTemplate = null;

    //region Facebook
    public static AccessToken accessToken = null;
    /**
     * Graph base address; ends with "/" so an object id follows directly. The system property
     * "graph.base.url" points it at another server (runs and tests).
     */
    public static String FB_GRAPH_URL = System.getProperty("graph.base.url", "https://graph.facebook.com/");
    /**
     * Goes between the album id and the token: the album's photos with their thumbnail and sizes.
     * The answer pages through paging.next / paging.cursors.after.
     */
    public static String ALBUM_PHOTOS_URL = "/photos?fields=id,picture,images&limit=100&access_token=";
    //endregion

    //region Licensing
    private static LicenseChecker mChecker;
    private static LicenseCheckerCallback mLicenseCheckerCallback;
    //endregion

    //region Folders

    /**
     * filesDir/.EzyWatermark/, with the trailing separator, so a file name can follow directly.
     */
    public static String getRootDirectoryPath(Context context) {
        return getAppFolder(context, "").getAbsolutePath() + File.separator;
    }

    /**
     * Creates filesDir/.EzyWatermark/<name> if needed and returns it. An empty name gives the root.
     */
    private static File getAppFolder(Context context, String name) {
        File folder = new File(context.getFilesDir(), APP_ROOT_FOLDER + (name.isEmpty() ? "" : File.separator + name));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Scratch files of the app (rotated copies, the transparent video canvas).
     */
    public static File getCacheDirectory(Context context) {
        File folder = new File(context.getCacheDir(), APP_ROOT_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Downloaded catalog folders; callers append File.separator and the catalog name.
     */
    public static String getT_StickersAppPath(Context context) {
        return getAppFolder(context, "Stickers").getAbsolutePath();
    }

    public static File getT_Autograph(Context context) {
        return getAppFolder(context, "Autograph");
    }

    public static File getT_AutographTemprory(Context context) {
        return getAppFolder(context, "AutographTemporary");
    }

    public static File getT_EzyWatermarkCatalogImage(Context context) {
        return getAppFolder(context, "CatalogImages");
    }

    public static File getT_RecentySavedWatermarkImages(Context context) {
        return getAppFolder(context, "RecentlySavedWatermarkImages");
    }

    public static File getT_RecentySavedWatermarkImages_Thumbnail(Context context) {
        return getAppFolder(context, "RecentlySavedWatermarkImages_Thumbnail");
    }

    /**
     * Copies of recent watermarks in use on the canvas. HomeScreen empties it on every resume.
     */
    public static File getTemporaryRecentsDirectory(Context context) {
        return getAppFolder(context, "TemporaryRecents");
    }

    /**
     * Camera photos; the camera app writes into it through the FileProvider (files-path).
     */
    public static File getT_EzyWaterMarCameraImages(Context context) {
        return getAppFolder(context, "CameraImages");
    }

    public static File getT_T_EzyWatermarkQRCodeImages(Context context) {
        return getAppFolder(context, "QRCodeImages");
    }

    public static File getT_T_EzyWatermarkFacebookImages(Context context) {
        return getAppFolder(context, "FacebookImages");
    }

    public static File getT_TextViewIMage(Context context) {
        return getAppFolder(context, "TextViewImages");
    }

    /**
     * Folder the watermarked output is written to. Before Android 10 it is the public export
     * folder that FileUtils names (the gallery scanner shows it); from Android 10 on the file is
     * written to the app cache and then copied into MediaStore by the caller.
     */
    public static File getT_EzyWaterMark(Context context) {
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folder = new File(FileUtils.getDefaultCachePath(context));
        } else {
            folder = new File(Environment.getExternalStorageDirectory(), FileUtils.getDefaultExportPath(context));
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * A new output file in the public video export folder on every call; the caller scans it
     * into the gallery when it is done.
     */
    public static String getT_EzyWaterMarkVideoPath(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), FileUtils.getVideoExportPath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(folder, "eZy_watermark_" + timeStamp + ".mp4").getAbsolutePath();
    }

    /**
     * A new file path for a downloaded Facebook video; callers download into its parent folder.
     */
    public static String getExternalStorageDirectoryPathForFacebookDownloadedVideos(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, "FacebookVideos");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, "FacebookVideo_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
    //endregion

    //region Preferences
    public static String readPreferences(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void savePreferences(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }
    //endregion

    //region Network
    public static boolean isConnectedWithInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showNetworkToast(Context context) {
        Toast.makeText(context, R.string.NETWORK_ERROR, Toast.LENGTH_SHORT).show();
    }
    //endregion

    //region Views

    /**
     * Pressed look for a button or any clickable view: half transparent while touched. The touch
     * is not consumed, so click listeners still fire.
     */
    public static void genericSelector(View view) {
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        });
    }

    public static float convertDpToPixel(float dp, Context context) {
        return PickImageActivityV3.convertDpToPixel(dp, context);
    }

    /**
     * Text as an HTML link to url.
     */
    public static String getHyperLink(String text, String url) {
        return "<a href=\"" + url + "\">" + text + "</a>";
    }
    //endregion

    //region Bitmaps

    /**
     * Writes the bitmap as a PNG (alpha kept) into a new file in dirPath and returns its path, or
     * null when it cannot be written. cls names the caller in the file name and in the log.
     */
    public static String saveImage(Class<?> cls, Bitmap bitmap, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, cls.getSimpleName() + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.writeExceptionLog(cls.getName(), "saveImage()", "Exception occurred", e, true);
            return null;
        }
    }

    /**
     * Saves the (transparent) canvas bitmap as a PNG in the cache folder and returns its path.
     */
    public static String saveTransparentImage(Bitmap bitmap, Context context) {
        return saveImage(Common.class, bitmap, getCacheDirectory(context).getAbsolutePath());
    }

    /**
     * Crops fully transparent rows and columns off every side. A bitmap with no visible pixel is
     * returned as it is.
     */
    public static Bitmap TrimBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        return OurMoreAppsDialogFragment.getRoundedCornerBitmap(bitmap, pixels);
    }

    /**
     * Size to save an image of nWidth x nHeight at, keeping its aspect ratio. The box is nMaxSide
     * square when nMaxSide > 0, otherwise the chosen save resolution (iSaveImageResolutionWidth x
     * iSaveImageResolutionHeight, read from Settings when not set yet), turned to match the
     * image's orientation so the long sides meet. Smaller images keep their size unless
     * bAllowUpscale.
     */
    public static OpenCVSizeHolder getCalculatedSize(Context context, int nMaxSide, int nWidth, int nHeight, boolean bAllowUpscale) {
        double boxLong, boxShort;
        if (nMaxSide > 0) {
            boxLong = boxShort = nMaxSide;
        } else {
            if (iSaveImageResolutionWidth <= 0 || iSaveImageResolutionHeight <= 0) {
                CommonMethods.setSharedPreferencesForSaveImageFormatAndResolution(context);
            }
            boxLong = Math.max(iSaveImageResolutionWidth, iSaveImageResolutionHeight);
            boxShort = Math.min(iSaveImageResolutionWidth, iSaveImageResolutionHeight);
        }
        if (nWidth <= 0 || nHeight <= 0 || boxShort <= 0) {
            return new OpenCVSizeHolder(nWidth, nHeight);
        }
        double boxWidth = nWidth >= nHeight ? boxLong : boxShort;
        double boxHeight = nWidth >= nHeight ? boxShort : boxLong;
        double scale = Math.min(boxWidth / nWidth, boxHeight / nHeight);
        if (scale > 1 && !bAllowUpscale) {
            scale = 1;
        }
        return new OpenCVSizeHolder(Math.max(1, Math.round(nWidth * scale)), Math.max(1, Math.round(nHeight * scale)));
    }

    public static class OpenCVSizeHolder {
        private final Size size;

        public OpenCVSizeHolder(double width, double height) {
            this.size = new Size(width, height);
        }

        public Size getSize() {
            return size;
        }
    }

    /**
     * Degrees (0, 90, 180 or 270) the EXIF orientation of the camera photo asks for.
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        return CommonMethods.getOrientationOfImage(imagePath);
    }
    //endregion

    /**
     * The installed version code, or 0 when the package cannot be read.
     */
    public static long getCurrentAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            }
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.writeExceptionLog(Common.class.getName(), "getCurrentAppVersion()", "Exception occurred", e, true);
            return 0;
        }
    }

    //region Licensing

    /**
     * Starts the Play licence check for the flavour's key. The answer reaches handler as a
     * message: what = 1 when allowed, data "policy" = the refusal reason (Policy.RETRY = 291 asks
     * for a retry), data "error" = the application error code.
     */
    public static void appLicensing(final Activity activity, final Handler handler) {
        mLicenseCheckerCallback = new AppLicenseCheckerCallback(activity, handler);
        mChecker = new LicenseChecker(activity, new StrictPolicy(), getLicenseKey(activity));
        doCheck(activity);
    }

    /**
     * Runs the licence check again (the retry button), answering the handler given to
     * appLicensing.
     */
    public static void doCheck(Activity activity) {
        activity.setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    private static String getLicenseKey(Context context) {
        if (CommonMethods.isVideoWatermarkLite(context))
            return LT_V_BASE64_LICENSE_KEY;
        if (CommonMethods.isImageWatermarkPro(context))
            return PRO_BASE64_LICENSE_KEY;
        if (CommonMethods.isVideoWatermarkPro(context))
            return PRO_V_BASE64_LICENSE_KEY;
        return LT_BASE64_LICENSE_KEY;
    }

    private static class AppLicenseCheckerCallback implements LicenseCheckerCallback {
        private final Activity activity;
        private final Handler handler;

        AppLicenseCheckerCallback(Activity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void allow(int policyReason) {
            if (activity.isFinishing())
                return;
            Logger.debugLog("License:Allow " + policyReason, true);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void dontAllow(int policyReason) {
            if (activity.isFinishing())
                return;
            Logger.debugLog("License:DontAllow " + policyReason, true);
            sendData("policy", policyReason);
        }

        @Override
        public void applicationError(int errorCode) {
            if (activity.isFinishing())
                return;
            Logger.debugLog("License:ApplicationError " + errorCode, true);
            sendData("error", errorCode);
        }

        private void sendData(String key, int value) {
            Message message = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt(key, value);
            message.setData(data);
            handler.sendMessage(message);
        }
    }
    //endregion
}
