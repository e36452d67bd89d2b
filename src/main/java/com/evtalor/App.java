package com.evtalor;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evtalor.analytics.Analytics;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.Callback;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.Foreground;
import com.evtalor.ezywatermarklite.enums.Appearance;
import com.evtalor.ezywatermarklite.enums.MaintainImageResolution;
import com.evtalor.ezywatermarklite.enums.PreserveFileFormat;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;
import com.evtalor.utils.Events;
import com.evtalor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {


    public Intent watermarkExportOrSaveActivityIntentDuringWatermarkingProcess = null;
    public Intent watermarkImagePreviewSlideIntentDuringWatermarkingProcess = null;

    private InterstitialAd mInterstitialAd;

    public boolean isAppInBackground = false;

    public boolean deviceHasCutout = false;

    private void initForeground() {
        Foreground.init(App.this).addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                isAppInBackground = false;
            }

            @Override
            public void onBecameBackground() {
                isAppInBackground = true;
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);

        // isInDebugMode returns false, so collection is enabled.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!isInDebugMode());

        Analytics.instance().init(this);

        Logger.init(App.this);
        Settings.init(this);

        Events.get().init(this);

        //Initialize ImageLoader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        Logger.debugLog("App onCreate", true);

        // This runs after Settings.init because the migrations read and write Settings.get().
        necessaryChangesOnVersionUpdate();

        CommonMethods.setSharedPreferencesForSaveImageFormatAndResolution(App.this);

        initAds();

        loadOpenCV();

        initForeground();

        // valueOf throws IllegalArgumentException if the stored text is not an Appearance
        // constant. Constants other than DARK and LIGHT follow the system.
        final Appearance chosenTheme = Appearance.valueOf(Settings.get().getChosen_Theme());
        //Set night mode
        switch (chosenTheme) {
            case DARK:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;

            case LIGHT:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;

            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM); //auto
                break;
        }
    }

    public void loadOpenCV() {
        // Only image variants load the native libraries. System.loadLibrary throws
        // UnsatisfiedLinkError if a library is missing, which aborts onCreate.
        if (CommonMethods.isImageWatermark(this)) {
            //Load OpenCV
            System.loadLibrary("opencv_java3");

            System.loadLibrary("opencvextended");
        }
    }

    public void initAds() {
        loadFullScreenAd();
    }

    public boolean isFullScreenAdLoaded() {
        return (mInterstitialAd != null);
    }

    public void loadFullScreenAd() {
        if (CommonMethods.isWatermarkPro(App.this)) {
            return;
        }

        if (Settings.get().areAdsDisabled()) {
            return;
        }

        // At most one interstitial is held at a time.
        if (isFullScreenAdLoaded()) {
            return;
        }

        String adUnitId = null;

        if (isInDebugMode()) {
            adUnitId = "ca-app-pub-3940256099942544/1033173712"; //test full-screen ads id
        } else {
            if (CommonMethods.isImageWatermarkLite(App.this)) {
                adUnitId = getString(R.string.photo_industrial_add_id);
            } else if (CommonMethods.isVideoWatermarkLite(App.this)) {
                adUnitId = getString(R.string.video_industrial_add_id);
            }
        }

        // No request is made when neither lite variant applies.
        if (adUnitId == null)
            return;

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous, so isFullScreenAdLoaded stays false until onAdLoaded runs.
        InterstitialAd.load(App.this, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.

                        Logger.writeSummaryLog(App.class.getSimpleName(), "loadFullScreenAd()", "Full screen ad loaded successfully", true);

                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Logger.writeSummaryLog(App.class.getSimpleName(), "loadFullScreenAd()", "Full screen ad failed to load. Error code: " + loadAdError.getCode(), true);

                        // After a failure the reference stays null, so a later loadFullScreenAd
                        // call can request again.
                        mInterstitialAd = null;
                    }
                });


    }

    /**
     * codeToExecute runs exactly once: immediately when no ad is shown, otherwise after the ad is
     * dismissed or fails to show. It must not be null.
     */
    public void showFullScreenAd(BaseActivity baseActivity, final Runnable codeToExecute) {
        if (CommonMethods.isWatermarkPro(App.this)) {
            codeToExecute.run();
            return;
        }

        if (Settings.get().areAdsDisabled()) {
            codeToExecute.run();
            return;
        }

        if (!isFullScreenAdLoaded()) {
            codeToExecute.run();
            return;
        }

        // The callback is attached before show so that dismissal and show failure both reach
        // codeToExecute.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Logger.writeSummaryLog(App.class.getSimpleName(), "showFullScreenAd()", "Full screen ad dismissed full screen content", true);
                // The reference is cleared so the same ad is never shown twice. Nothing here loads
                // a replacement.
                mInterstitialAd = null;

                codeToExecute.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Logger.writeSummaryLog(App.class.getSimpleName(), "showFullScreenAd()", "Full screen ad failed to show full screen content", true);

                mInterstitialAd = null;

                codeToExecute.run();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Logger.writeSummaryLog(App.class.getSimpleName(), "showFullScreenAd()", "Full screen ad showed full screen content", true);
            }

            @Override
            public void onAdImpression() {
                Logger.writeSummaryLog(App.class.getSimpleName(), "showFullScreenAd()", "Full screen ad impression detected", true);
            }
        });

        mInterstitialAd.show(baseActivity);
    }

    private void necessaryChangesOnVersionUpdate() {
        if (!isVersionChanged())
            return;

        //perform necessary changes here...

        final float previouslySavedVersionName = Settings.MigrationClassForVersion407toNext.getPreviouslySavedVersionName();

        // -1 means no version name was saved. A saved 4.05 runs the 4.07 migration, while 4.1
        // skips it.
        if (previouslySavedVersionName != -1) { //version name is saved

            if (previouslySavedVersionName <= 4.07f)
                necessaryChangesForVersion407();

        } else {
            // With no saved code this reads -1, which is below 1034, so the template check also
            // runs.
            if (Settings.get().getAppVersionCode() < 1034L)
                necessaryChangesForVersion1033AndOlder();
        }

        // The current code is saved last, so if a migration step throws, the old code stays and
        // the step runs again on the next start.
        Settings.get().setAppVersionCode(Common.getCurrentAppVersion(App.this));
    }

    private boolean isVersionChanged() {
        final long previouslySavedVersionCode = Settings.get().getAppVersionCode();

        // -1 means no code was saved yet; that counts as a change.
        if (previouslySavedVersionCode == -1L)
            return true;

        // Only an upgrade counts; an equal or higher saved code returns false.
        return (previouslySavedVersionCode < Common.getCurrentAppVersion(App.this));
    }

    private void necessaryChangesForVersion407() {
        // Video variants return before the deprecated pref file is removed, so it is kept for
        // them.
        if (CommonMethods.isVideoWatermark(App.this))
            return;

        //otherwise-->
        //1 retrieve values stored in keys which were used in version 4.07, to display preferences in settings screen prior to version 407toNext
        //2 then, discard the keys along with their values.
        //3 now, restore the previously obtained values defined to respective newly introduced preference definitions.

        final Settings.MigrationClassForVersion407toNext migrationClassForVersion407toNext = Settings.get().retrieveAndDiscardPrefKeysOfVersion407(App.this);
        // If nothing was retrieved, no values are restored, but the old pref file is still removed
        // below.
        if (migrationClassForVersion407toNext != null) {
            //restore preference values
            //image save format and resolution
            if (migrationClassForVersion407toNext.wasImageResolutionTurnedOn())
                Settings.get().setSaveImageResolution(MaintainImageResolution.MAINTAIN);
            else {
                // Dimensions 1, 2 and 3 map to 1600, 1024 and 960. Any other value leaves the
                // resolution setting unchanged.
                if (migrationClassForVersion407toNext.getImageResolutionDimension() == 1)
                    Settings.get().setSaveImageResolution(MaintainImageResolution.RES1600);
                else if (migrationClassForVersion407toNext.getImageResolutionDimension() == 2)
                    Settings.get().setSaveImageResolution(MaintainImageResolution.RES1024);
                else if (migrationClassForVersion407toNext.getImageResolutionDimension() == 3)
                    Settings.get().setSaveImageResolution(MaintainImageResolution.RES960);
            }

            if (migrationClassForVersion407toNext.wasPreserveFormatTurnedOn())
                Settings.get().setFileFormat(PreserveFileFormat.PRESERVE);
            else {
                // Formats 1, 2 and 3 map to PNG, JPG and HEIC. Any other value leaves the format
                // setting unchanged.
                if (migrationClassForVersion407toNext.getPreserveFormat() == 1)
                    Settings.get().setFileFormat(PreserveFileFormat.PNG);
                else if (migrationClassForVersion407toNext.getPreserveFormat() == 2)
                    Settings.get().setFileFormat(PreserveFileFormat.JPG);
                else if (migrationClassForVersion407toNext.getPreserveFormat() == 3)
                    Settings.get().setFileFormat(PreserveFileFormat.HEIC);
            }

            //misc
            Settings.get().setShouldShowPreviewActivity(migrationClassForVersion407toNext.shouldShowPreviewActivity());
        }

        Settings.get().removeDeprecatedPrefFileOfVersion407(App.this);
    }

    private void necessaryChangesForVersion1033AndOlder() {

        //list if template-dir not empty -->
        //1) make flag true, to show dialog
        //2) when user dismisses the dialog, do not show dialog again

        final List<File> filesList = TemplateUtils.listFile_Folder(App.this);

        // Only a non-empty template list sets the flag; null or empty leaves it unchanged.
        if (filesList != null && !filesList.isEmpty()) {
            Settings.get().setShouldShowTemplatePreviewIssueDialog(true);
        }
    }

    /**
     * Calls callback exactly once on every path. If the old folder is missing or empty, the flag
     * is set and callback runs at once on the calling thread.
     */
    public void updateExportPath(final BaseActivity activity, final Callback<Void> callback) {
        final File oldPath = new File(Environment.getExternalStorageDirectory(), "EzyWatermark");
        if (!oldPath.exists()) {
            Settings.get().setDataCopiedFromDeprecatedDestination(true);
            callback.call(null);
        } else {
            final File[] files = oldPath.listFiles();
            if (files == null || files.length < 1) {
                Settings.get().setDataCopiedFromDeprecatedDestination(true);
                callback.call(null);
            } else {
                final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.optimizing_updates));
                // Copying runs off the UI thread so the progress dialog can stay on screen. The
                // dismissal and callback are posted back to the UI thread.
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    final File cameraPhotosFolder = new File(oldPath, "EzyWatermarkLite");
                    final File importedPhotosFolder = new File(oldPath, "EzyWatermarkPro");

                    final boolean conditionLite = copyFolderToNewPath(cameraPhotosFolder, FileUtils.getImageExportPath());
                    final boolean conditionPro = copyFolderToNewPath(importedPhotosFolder, FileUtils.getImageExportPath());

                    // The old root is deleted only when both subfolders were fully moved;
                    // otherwise it stays on disk.
                    if (conditionLite && conditionPro) {
                        CommonMethods.deleteDirectory(oldPath);
                    }

                    // The flag is set even when some files could not be moved, so this move is
                    // treated as done either way.
                    Settings.get().setDataCopiedFromDeprecatedDestination(true);

                    activity.runOnUiThread(() -> {
                        // The dialog is dismissed only while the activity is still alive, but the
                        // callback runs in both cases.
                        if (!activity.isActivityFinishingOrDestroyed()) {
                            progressDialog.dismiss();
                        }

                        callback.call(null);
                    });
                });
                executor.shutdown();
            }
        }
    }

    /**
     * Moves each file of oldPath into newPath and returns true only when oldPath is missing, empty
     * or emptied by the move. A missing folder counts as already moved.
     */
    private boolean copyFolderToNewPath(final File oldPath, final String newPath) {
        if (!oldPath.exists())
            return true;

        final File[] files = oldPath.listFiles();
        if (files == null || files.length < 1) {
            CommonMethods.deleteDirectory(oldPath);
            return true;
        }

        for (final File eachFile : files) {
            try {
                if (!CommonMethods.hasQ()) {
                    final File exportPath = new File(Environment.getExternalStorageDirectory(), newPath);
                    final File newFile = new File(exportPath, eachFile.getName());
                    CommonMethods.copyFile(eachFile, newFile);

                    //delete
                    eachFile.delete();
                } else {
                    // On this branch only files whose MIME type contains "image" are moved through
                    // MediaStore. Other files are left in oldPath, so the folder is not deleted.
                    final String fileName = eachFile.getName();
                    final String mimeType = com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils.FileUtils.getMimeType(eachFile);
                    if (mimeType == null || !mimeType.contains("image")) {
                        continue;
                    }

                    final ContentValues values = new ContentValues();

                    values.put(MediaStore.Images.Media.TITLE, fileName);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, newPath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

                    final ContentResolver contentResolver = getContentResolver();
                    // A null URI means no MediaStore row was created. The file is then neither
                    // copied nor deleted.
                    final Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    if (uri != null) {
                        final InputStream inputStream = new FileInputStream(eachFile);
                        final OutputStream outputStream = contentResolver.openOutputStream(uri);

                        CommonMethods.copyInputStreamToOutputStream(inputStream, outputStream);

                        // The source is deleted only after the stream copy returned without
                        // throwing.
                        eachFile.delete();
                    }
                }

            } catch (IOException | IllegalStateException e) {
                // Errors are caught per file so one failure does not stop the loop. The failed
                // file stays and counts against the final listing.
                Logger.writeExceptionLog(getClass().getSimpleName(), "copyFolderToNewPath", "Exception occurred", e, true);
            }

        }

        // The folder is listed again because a file stays behind after an exception, a null insert
        // URI or a skipped non-image. Any leftover keeps the folder and makes the result false.
        final File[] filesAfterCopy = oldPath.listFiles();
        if (filesAfterCopy == null || filesAfterCopy.length < 1) {
            CommonMethods.deleteDirectory(oldPath);
            return true;
        }

        return false;
    }

    /**
     * Returns false, so Crashlytics stays on and the test ad id branch is never taken.
     */
    public static boolean isInDebugMode() {
        return false;
    }
}
