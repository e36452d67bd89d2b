/*
 * Lets the user choose a template background from the gallery or the camera, then opens
 * CanvasActivity with that image's file path. takeImageOrBrowse shows the choice dialog and
 * requests storage permissions; on grant it either launches the gallery picker or calls
 * startCapturingPhoto, which reserves an unused file and hands its URI to the camera app.
 * onActivityResult tells the two results apart by request code and passes the path to
 * startActivityMain, which re-encodes camera photos on a background thread before starting the
 * canvas. sCameraImagePath links capture to result and is kept in the instance state, because the
 * activity can be recreated while the camera app is in front.
 */
package com.evtalor.ezywatermarklite.NewDesign2021;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.enums.FirebaseEvents;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.utils.Events;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class CreateTemplateActivity extends BaseBackButtonActivity {
    /**
     * Request code for the gallery pick; onActivityResult matches on it and on CAMERA_REQUEST, so
     * the two must stay distinct.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Absolute path the camera is told to write to; set by startCapturingPhoto and read after the
     * result returns, so it must survive activity recreation.
     */
    private String sCameraImagePath;

    /**
     * Remembered from takeImageOrBrowse until the canvas is launched, where it is sent as the
     * "SelectTemplate" extra.
     */
    private boolean isFromBatchWaterMark = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would have a null path when the camera result
        // arrives, and new File(null) would throw.
        outState.putString("sCameraImagePath", sCameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sCameraImagePath = savedInstanceState.getString("sCameraImagePath");
    }

    public void takeImageOrBrowse(boolean isFromBatchWaterMark) {

        this.isFromBatchWaterMark = isFromBatchWaterMark;

        // The dialog index picks the action: 0 is library, 1 is camera, and 2 (cancel) matches no
        // case, so the dialog just closes.
        final CharSequence[] items = {
                getString(R.string.temp_diag_select_library),
                getString(R.string.temp_diag_select_camera),
                getString(R.string.CANCEL)
        };
        new AlertDialog.Builder(getActivity(), R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(R.string.Select_Background)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                String[] permissions = new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionHandler permissionHandler = new PermissionHandler();
                                permissionHandler.permissions = permissions;
                                // Gives the handler a callback that replays this same choice by
                                // calling onClick again with the same dialog and index.
                                permissionHandler.codeToExecuteOnResume = () -> onClick(dialog, item);
                                permissionHandler.shouldShowPermanentlyDeniedDialog = false;
                                requestPermission(permissionHandler, new PermissionCheckListener() {

                                    @Override
                                    public void onPermissionGranted() {
                                        // Firebase Event
                                        Events.get().eventClick(FirebaseEvents.SelectingTemplateBackgroundImage.label,
                                                FirebaseEvents.Selection_Option.label, FirebaseEvents.Library.label);

                                        getImagePathFromLibrary();
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        Toast.makeText(getActivity(),
                                                getString(R.string.ID_PERMISSION_DENIED),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 1:
                                // The camera option asks for the same storage permissions as the
                                // library option, because the photo is written into an app folder
                                // on storage.
                                String[] permissions1 = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PermissionHandler permissionHandler1 = new PermissionHandler();
                                permissionHandler1.permissions = permissions1;
                                permissionHandler1.codeToExecuteOnResume = () -> onClick(dialog, item);
                                permissionHandler1.shouldShowPermanentlyDeniedDialog = false;
                                requestPermission(permissionHandler1, new PermissionCheckListener() {

                                    @Override
                                    public void onPermissionGranted() {
                                        // Firebase Event
                                        Events.get().eventClick(FirebaseEvents.SelectingTemplateBackgroundImage.label,
                                                FirebaseEvents.Selection_Option.label, FirebaseEvents.Camera.label);

                                        startCapturingPhoto(getActivity());
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        Toast.makeText(getActivity(),
                                                getString(R.string.ID_PERMISSION_DENIED),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                        }
                    }
                }).show();
    }

    private void getImagePathFromLibrary() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // The picked image comes back to onActivityResult under RESULT_LOAD_IMAGE.
        startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String picturePath;

        switch (requestCode) {
            case RESULT_LOAD_IMAGE:
                // A cancelled pick or a missing Intent does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();

                    // Turns the content URI into a file path; when no path can be found the method
                    // returns silently.
                    picturePath = CommonMethods.getRealPathFromURI(getClass(),getActivity(), selectedImage);

                    if (picturePath == null) {
                        return;
                    }
                    // Goes on only when the helper returns true; on false it returns without
                    // opening the canvas.
                    if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue
                            (getActivity(), picturePath, true, true)) {
                        return;
                    }
                    // false because gallery images are passed on as they are, with no re-encoding.
                    startActivityMain(picturePath, false);
                }//RESULT_OK

                break;

            case CAMERA_REQUEST:
                // The data Intent is not checked here, because the photo was written to the path
                // reserved earlier, not returned in the Intent.
                if (resultCode == RESULT_OK) {

                    final File file = new File(sCameraImagePath);

                    // A RESULT_OK with no file on disk is only logged, and no canvas is opened.
                    if (file.exists()) {
                        startActivityMain(sCameraImagePath, true);
                    } else {
                        Logger.errorLog("Image not capture successfully = " + sCameraImagePath);
                    }
                }
                break;
        }
    }

    private void startActivityMain(final String csTempImagePath, final Boolean cam) {
        // Show progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Indeterminate and non-cancelable, so the user cannot act while the image is prepared.
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.LOAD));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // A new single-thread executor is created for each call; the shutdown at the end lets this
        // one task finish, after which the thread ends.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            if (cam) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // If decoding returns null, the captured file is left as it is and the canvas
                // still opens with it.
                Bitmap myBitmap = CommonMethods.decodeImageFile(sCameraImagePath);
                File file = new File(sCameraImagePath);
                if (myBitmap != null) {
                    // The capture is deleted and written again in place as JPEG at quality 90, so
                    // the canvas always reads the re-encoded file.
                    file.delete();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                    } catch (Exception e) {
                        Logger.writeExceptionLog(getClass().getSimpleName(), "startActivityMain()",
                                "Exception occurred", e, true);
                        // The dialog must be dismissed on the UI thread; the early return means
                        // the canvas is not started after a write failure.
                        runOnUiThread(progressDialog::dismiss);
                        return;
                    }
                }
            }
            // Both dismissing the dialog and starting the activity must happen on the main thread.
            runOnUiThread(() -> {
                progressDialog.dismiss();

                Intent intent = new Intent(getActivity(), CanvasActivity.class);
                // The path is the same string the image was written to, so for camera photos it
                // names the re-encoded file.
                intent.putExtra("canvasPicturePath", csTempImagePath);
                intent.putExtra("isOldTemplate", false);
                intent.putExtra("isTemplate", true);
                intent.putExtra("SelectTemplate", isFromBatchWaterMark);
                startActivity(intent);
            });
        });
        executor.shutdown();
    }

    public void startCapturingPhoto(Context myContext) {
        // Stays null if the folder cannot be created, and then no camera Intent is started.
        File file = null;

        File cameraFile = Common.getT_EzyWaterMarCameraImages(myContext);
        if (!cameraFile.exists()) {
            cameraFile.mkdirs();
        }

        if (cameraFile.exists()) {
            // Create a file to save the image
            int i =1;
            file = new File(cameraFile, "EzyWatermarkCameraImages" + i + ".jpg");
            while (file.exists()) {
                i++;
                file = new File(cameraFile, "EzyWatermarkCameraImages" + i + ".jpg");
            }
            // Stored before the camera starts, so onActivityResult knows where to look for the
            // photo.
            sCameraImagePath = file.getAbsolutePath();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (file != null) {
            if (CommonMethods.hasNougat()) {
                String authority = getPackageName() + ".FileProvider";
                Uri fileUri = FileProvider.getUriForFile(myContext, authority, file);
                // Lets the camera app open the content URI, which it could not reach without a
                // grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            } else {
                Uri outputFileUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            // The result comes back to onActivityResult under CAMERA_REQUEST.
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }
}
