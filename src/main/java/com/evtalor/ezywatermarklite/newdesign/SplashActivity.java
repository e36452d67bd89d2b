package com.evtalor.ezywatermarklite.newdesign;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DisplayCutout;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;

import java.io.File;

public class SplashActivity extends BaseActivity {
    public static String IS_APP_LICENSING_AUTHORISED = "licensing_check";
    private static final int SPLASH_TIME_OUT = 2000;

    // placeholder values
    public static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    boolean licensed;
    boolean didCheck;
    boolean checkingLicense;
    Handler mHandler = new Handler(message -> {
        if (message.getData().getInt("error", 0) > 0) {
            showMessageBox("", "Error  = " + message.getData().getInt("error", 0), SplashActivity.this);
        } else if (message.getData().getInt("policy", 0) > 0) {
            showMessageBox("", "Policy Error " + message.getData().getInt("policy", 0), SplashActivity.this);
        }
        return false;
    });
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        CommonMethods.updateAppLanguage(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Logger.errorLog("Splash Activity:OnCreate", true);

        File t_AutographTemprory = Common.getT_AutographTemprory(this);
        if (t_AutographTemprory.exists()) {
            t_AutographTemprory.deleteOnExit();
        }

        checkAndroidLicence();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!CommonMethods.has9Pie()) {
            //--set Common phone dimensions
            CommonMethods.setPhoneDimens(getApp());
        } else {
            final DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout == null) {
                //-- NoCutout
                getApp().deviceHasCutout = false;
            } else {
                //-- Cutout present
                getApp().deviceHasCutout = true;
            }

            //--set Common phone dimensions
            CommonMethods.setPhoneDimens(getApp());
        }
    }


    private void doCheck() {
        didCheck = false;
        checkingLicense = true;
        setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    public boolean checkAndroidLicence() {
        // The splash continues either way; the result only reports the saved state.
        String checkSavedInPreferences = Common.readPreferences(this, IS_APP_LICENSING_AUTHORISED, "");
        boolean isLicenceAuthorised = checkSavedInPreferences.equalsIgnoreCase("true");
        if (isLicenceAuthorised) {
            start();
            return true;
        } else {
            start();
            return false;
        }

    }

    private void finishOnDialogOk(DialogInterface dialog, int which) {
        finish();
    }

    private void displayResult(final String result) {
        mHandler.post(() -> {
            setProgressBarIndeterminateVisibility(false);
        });
    }

    public void showMessageBox(String csTitle, String csMessage, Context context) {
        new AlertDialog.Builder(SplashActivity.this, R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(R.string.unlicensed_dialog_title)

                .setMessage(R.string.unlicensed_dialog_body)

                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://market.android.com/details?id=" + getPackageName())));
                    finish();
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                Logger.debugLog("Splash:ActivityFinishing" + policyReason, true);
                return;
            }
            // Should allow user access.
            Logger.debugLog("Splash:LicenseAccepted" + policyReason, true);
            licensed = true;
            checkingLicense = false;
            didCheck = true;


            Common.savePreferences(SplashActivity.this, IS_APP_LICENSING_AUTHORISED, "true");
            Logger.debugLog("Splash:SaveLicenseInPreferences" + policyReason, true);


            start();
        }

        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            displayResult("Don't Allow");
            // Access not allowed: the handler message below shows a dialog
            // that takes the user to the store listing.

            if (policyReason == Policy.RETRY) {
                showDialog(291);
            } else {
                showDialog(561);
            }

            Message m = new Message();
            Bundle data = new Bundle();
            data.putInt("policy", policyReason);
            m.setData(data);
            mHandler.sendMessage(m);

            showDialog(0);


        }

        public void applicationError(int errorCode) {
            Log.i("License", "Error: " + errorCode);
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }
            showDialog(0);
            Message m = new Message();
            Bundle data = new Bundle();
            data.putInt("error", errorCode);
            m.setData(data);
            mHandler.sendMessage(m);

        }
    } // end of LicenseCheckerCallBack End


    private void start() {
        int SPLASH_TIME_OUT = 2000;
        new Handler().postDelayed(() -> {

            new Thread() {
                @Override
                public void run() {
                    CommonMethods.setAppType(SplashActivity.this);
                    CommonMethods.setDeviceName(SplashActivity.this);
                }
            }.start();

            // This method will be executed once the timer is over
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    handleSendImage(intent); // Handle single image being sent
                    finish();
                }
            } else if (!isActivityFinishingOrDestroyed()) {
                openHomeScreen();
            }
        }, SPLASH_TIME_OUT);
    }

    private void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // Get the MIME type of the image
            ContentResolver cr = getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = cr.getType(imageUri);
            String extension = mime.getExtensionFromMimeType(type);

            String realImagePath = "";
            try {
                realImagePath = getRealPathFromURI(imageUri);
            } catch (Exception e) {
                realImagePath = CommonMethods.getSharedFilePath(intent, this);
            }
            try {

                Intent intentCanvas = new Intent(this, CanvasActivity.class);
                intentCanvas.putExtra("canvasPicturePath", realImagePath);
                startActivity(intentCanvas);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openHomeScreen();
            runOnUiThread(() -> Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_SHORT).show());
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void openHomeScreen() {
        Runnable openHomeScreen = () -> {
            // Start new activity and finish splash
            Logger.debugLog("open HomeScreen");
            Intent intent = new Intent(SplashActivity.this,
                    HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Log.d("FirebaseTopic", "Splash type: " + extras.getString("type"));
                intent.putExtra("type", extras.getString("type"));
            }
            startActivity(intent);
            finish();
        };

        // check if old export path exists and files from it moved to new export path or not
        boolean moveCompleted = Settings.get().isDataCopiedFromDeprecatedDestination();
        if (moveCompleted) {
            openHomeScreen.run();
        } else {
            // check anyone permission denied, yes? goto homescreen, no? update export path
            boolean deniedAnyPermission = isAnyPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (deniedAnyPermission) {
                openHomeScreen.run();
            } else {
                // update export path
                getApp().updateExportPath(this, v -> openHomeScreen.run());
            }
        }


    }

}
