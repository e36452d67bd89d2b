/*
 * Shows one picked image, lets the user crop or rotate it with uCrop, and returns the resulting
 * path to the caller. The path arrives in ARG_IMAGE_FILE_PATH; Glide loads it, and only a
 * successful load hides the progress bar and enables the toolbar edit button. A finished crop
 * copies EXIF data from the old file to the crop output, replaces imagePath and returns at once
 * through proceedToNextScreen, which the proceed button and the dialog's Disable choice also use.
 * The optional dialog records in Settings whether the preview and the dialog appear again.
 */
package com.evtalor.ezywatermarklite.newdesign;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils.FileUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

/**
 * Activity used to preview the picked image, optionally crop/rotate it, and return its path as result
 * */
public class PreviewActivity extends BaseBackButtonActivity {

    /**
     * Intent keys: the ARG_ values are read from the launching intent, the RET_ values are written
     * into the result.
     */
    public static final String ARG_IMAGE_FILE_PATH = "ARG_IMAGE_FILE_PATH", ARG_FROM_CAMERA = "ARG_FROM_CAMERA", RET_FROM_CAMERA = "RET_FROM_CAMERA", RET_EDITED_IMAGE_FILE_PATH = "RET_EDITED_IMAGE_FILE_PATH";
    /**
     * Request code that ties the uCrop result to onActivityResult.
     */
    private static final int EDITOR_CONTROL_ACTIVITY_REQUEST_CODE = 51673;

    /**
     * Path now previewed and returned; it starts as the intent's path and becomes the crop output
     * after a successful edit.
     */
    private String imagePath;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonMethods.updateAppLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        //Retrieve the image path from intent
        imagePath = getIntent().getStringExtra(ARG_IMAGE_FILE_PATH);

        setTitle(getString(R.string.preview));

        ImageView imagePreviewView = findViewById(R.id.imagePreviewView);
        progressBar = findViewById(R.id.progressBar);

        // Kept so that a load failure can dismiss the dialog before showing its own alert.
        AlertDialog alertDialog = null;
        if(Settings.get().getShouldShowEditingControlDialog()){
            //Ask whether the preview screen should be shown again
            alertDialog = showEditingControlsDialog();
        }

        final View editImageButton = createImageButtonForToolbar(R.drawable.preview_edit_icon, 40, false, () -> {
            //Start activity to edit image, i.e. crop/rotate
            String fileExtension = FileUtils.getExtension(imagePath);
            // Output goes to the cache directory as "temp" followed by what getExtension returned,
            // or "temp.png" when no extension is found; every edit uses this same name.
            String outputPath = "temp";
            if(fileExtension == null || fileExtension.length() <= 0) {
                outputPath += ".png";
            } else {
                outputPath += fileExtension;
            }

            Intent intent = UCrop.of(
                    Uri.fromFile(new File(imagePath)),
                    Uri.fromFile(new File(getCacheDir(), outputPath)))
                    .getIntent(PreviewActivity.this);

            startActivityForResult(intent, EDITOR_CONTROL_ACTIVITY_REQUEST_CODE);

            return null;
        });
        //Apply selector to edit image button
        Common.genericSelector(editImageButton);
        // Stays disabled until Glide reports the image ready, so cropping only starts on an image
        // that loaded.
        editImageButton.setEnabled(false);
        addButtonToEnd(editImageButton);

        //Setup proceed button
        findViewById(R.id.proceedView).setOnClickListener(view -> proceedToNextScreen());

        // Effectively final copy so the Glide listener can reach the dialog.
        final AlertDialog finalAlertDialog = alertDialog;
        // With a null or empty path nothing is loaded, the edit button stays disabled and the
        // alert's OK closes the screen.
        if(imagePath == null || imagePath.isEmpty()) {
            showImageNotAvailableMessage("", getResources().getString(R.string.UNABLE_GET_MEDIA_MSG));
        } else {
            // Both Glide caches are off, so each load decodes the file as it is on disk rather
            // than an older cached copy of the same path.
            Glide.with(this)
                    .load(imagePath)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // View changes are posted to the UI thread; returning false lets Glide
                            // still run its own failure handling.
                            runOnUiThread(() -> {
                                //Hide dialog if shown
                                if(finalAlertDialog != null) {
                                    finalAlertDialog.dismiss();
                                }
                                progressBar.setVisibility(View.GONE);
                                // The alert's button finishes the activity.
                                CommonMethods.showAlertDialog(getActivity(), null, getString(R.string.ID_IMAGE_NOT_LOADED), false, v -> finish());
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                editImageButton.setEnabled(true);
                            });
                            // Returning false lets Glide set the drawable into the view itself.
                            return false;
                        }
                    })
                    .into(imagePreviewView);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled crop leaves imagePath unchanged and the screen open.
        if (requestCode == EDITOR_CONTROL_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // Shown while the EXIF copy runs on the main thread, until the activity finishes.
            progressBar.setVisibility(View.VISIBLE);
            // uCrop returns the Uri of the output file it wrote the edited image to.
            String newImagePath = UCrop.getOutput(data).getPath();
            try {
                // Must run before imagePath is replaced, because the original path is the EXIF
                // source. The edited image goes on without it when the copy fails.
                CommonMethods.copyExifDataFromFileAToFileB(imagePath, newImagePath);
            } catch (IOException e) {
                Logger.writeExceptionLog(getClass().getSimpleName(), "onActivityResult()", "IOException occurred", e, true);
            }

            // From here on, the result carries the cropped file instead of the original.
            imagePath = newImagePath;

            //Once, updated, proceed to next screen to editing watermark
            proceedToNextScreen();
        }
    }
	
	public void proceedToNextScreen(){
		// The result holds the current path plus ARG_FROM_CAMERA copied back, false when it was
		// absent.
		Intent intent = new Intent();
        intent.putExtra(RET_EDITED_IMAGE_FILE_PATH, imagePath);
        intent.putExtra(RET_FROM_CAMERA, getIntent().getBooleanExtra(ARG_FROM_CAMERA, false));
        setResult(RESULT_OK, intent);
        finish();
	}

    /**
     * Show dialog on whether to show preview screen or not
     */
    public AlertDialog showEditingControlsDialog(){

        // Always turns the preview on and this dialog off; Decide later turns both on; Disable
        // turns both off and returns at once with the current, unedited path.
        AlertDialog alertDialog = new AlertDialog.Builder(PreviewActivity.this, R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(getString(R.string.ID_PICTURE_EDIT_CONTROL))
                .setMessage(getString(R.string.editing_controls_message))
                .setPositiveButton(getString(R.string.ID_ALWAYS), (dialog, which) -> {
                    Settings.get().setShouldShowPreviewActivity(true);
                    Settings.get().setShouldShowEditingControlDialog(false);
                })
                .setNeutralButton(getString(R.string.ID_DECIDE_LATER), (dialog, which) -> {
                    Settings.get().setShouldShowPreviewActivity(true);
                    Settings.get().setShouldShowEditingControlDialog(true);
                })
                .setNegativeButton(getString(R.string.ID_DISABLE), (dialog, which) -> {
                    Settings.get().setShouldShowPreviewActivity(false);
                    Settings.get().setShouldShowEditingControlDialog(false);
                    proceedToNextScreen();
                })
                .create();

        alertDialog.show();

        return alertDialog;
    }

    /**
     * Alert whose OK button finishes the activity; onCreate passes an empty title.
     */
    public void showImageNotAvailableMessage(String csTitle, String csMessage) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(csTitle)
                .setMessage(csMessage)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    finish();
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
