/*
 * Implements the add-watermark menu as a full-screen bottom sheet with a button for each watermark
 * source, a horizontal list of saved templates and a list of recently saved watermark thumbnails.
 * Each time the sheet is shown it expands fully and starts a background task that reads the
 * thumbnail folder and the template JSON files, then fills the shared lists and binds or refreshes
 * both adapters on the UI thread. Button clicks log an analytics event for most sources and
 * forward to addWatermarkMenuListener, which also receives every image path this class resolves.
 * The gallery and camera helpers start activities on the owning BaseActivity, so that activity has
 * to pass its results to handleOnActivityResult, which turns each request code's result into a
 * path for the listener. Clear-all asks for confirmation and then deletes the recent-image folders
 * on a background thread.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.Views;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.HorizontalTemplatesListAdapter;
import com.evtalor.ezywatermarklite.NewDesign2021.adapters.RecentListAdapter;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.Utils.TemplateGenerator;
import com.evtalor.ezywatermarklite.enums.FirebaseEvents;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.utils.FileUtils;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;
import com.evtalor.utils.Events;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import needle.Needle;
import needle.UiRelatedTask;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class AddWatermarkMenuBottomSheet extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Owning activity, used for permission requests, startActivityForResult and adapter
     * construction, so activity results arrive at the activity rather than at this dialog.
     */
    private final BaseActivity activity;

    private AutographBottomSheet autographBottomSheet = null;
    private DatePickerBottomSheet datePickerBottomSheet = null;
    /**
     * Receiver of every menu action and resolved image path; click, template, recent and result
     * handlers call it without a null check, so it has to be set before any of them run.
     */
    private MenuView.AddWatermarkMenuListener addWatermarkMenuListener = null;
    boolean isResummedFromPermissionSetting = false;

    private RecyclerView recyclerMenuTemplatesList, recyclerMenuRecentsList;
    private View layoutMenuRecents, layoutNoTemplateFound;
    private ProgressBar progressBarMenuRecentList, progressBarMenuTemplatesList;


    private HorizontalTemplatesListAdapter templatesListAdapter = null;
    /**
     * Templates shown in the menu; the adapter wraps this same instance, so it is cleared and
     * refilled rather than replaced, and a notifyDataSetChanged makes the new contents visible.
     */
    private final ArrayList<TempBean> templatesArrayList = new ArrayList<>();

    /**
     * Template JSON files found on the last load; the loader replaces the whole list on each run.
     */
    private ArrayList<File> templateFilesList = new ArrayList<>();
    /**
     * Absolute paths of at most 20 recent thumbnails, newest first; the recents adapter holds this
     * instance, so it is only cleared and refilled.
     */
    private final ArrayList<String> recentImagesThumbnailPathsList = new ArrayList<>();

    private RecentListAdapter recentListAdapter = null;
    /**
     * Path resolved for the last gallery or Google Drive pick; the gallery background work writes
     * it and its UI callback reads it back, and on failure it keeps its previous value.
     */
    private String strLogoImagePath = "";
    /**
     * Capture target chosen by startCaptureWatermarkFromCamera and read again when request 177
     * returns.
     */
    private String sCameraImagePath = "";

    public AddWatermarkMenuBottomSheet(BaseActivity context) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_add_watermark_new_2021);
        // The window spans the whole screen so the expanded sheet can reach full height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Runs on every show, so templates and recents are reloaded each time the menu opens and
        // pick up anything created since the last show.
        setOnShowListener(dialog -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            // design_bottom_sheet is the Material container inside BottomSheetDialog; forcing
            // STATE_EXPANDED skips the default partly expanded peek state.
            View bottomSheetInternal = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheetInternal).setState(BottomSheetBehavior.STATE_EXPANDED);

            //Load RecyclerView Data
            getTemplatesListForMenu();
        });

        // init has to come after setContentView, because it looks views up in the inflated layout.
        init();
    }

    /**
     * Binds the list containers and spinners, then routes every button's click to onClick, which
     * dispatches by view id; the no-template layout only gets its click listener later, when
     * setMenuTemplatesListRecycler finds the list empty.
     */
    public void init() {
        recyclerMenuTemplatesList = findViewById(R.id.recyclerMenuTemplatesList);
        recyclerMenuRecentsList = findViewById(R.id.recyclerMenuRecentsList);

        progressBarMenuRecentList = findViewById(R.id.progressBarMenuRecentList);
        layoutNoTemplateFound = findViewById(R.id.layoutNoTemplateFound);
        progressBarMenuTemplatesList = findViewById(R.id.progressBarMenuTemplatesList);
        layoutMenuRecents = findViewById(R.id.layoutMenuRecents);

        TextView edtClearAll = findViewById(R.id.textClearAll);
        View closeView = findViewById(R.id.closeView);
        View btnSignature = findViewById(R.id.btnSignature);
        View btnGallery = findViewById(R.id.btnGallery);
        View btnOneDrive = findViewById(R.id.btnOneDrive);
        View btnFacebook = findViewById(R.id.btnFacebook);
        View btnCamera = findViewById(R.id.btnCamera);
        View btnText = findViewById(R.id.btnText);
        View btnSticker = findViewById(R.id.btnSticker);
        View btnQrCode = findViewById(R.id.btnQrCode);
        View btnInstagram = findViewById(R.id.btnInstagram);
        View btnDate = findViewById(R.id.btnDate);
        View btnDrive = findViewById(R.id.btnDrive);

        // OR-ing the underline flag into the current flags keeps any paint flags already set.
        edtClearAll.setPaintFlags(edtClearAll.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        edtClearAll.setOnClickListener(this);
        closeView.setOnClickListener(this);
        btnSignature.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnOneDrive.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnText.setOnClickListener(this);
        btnSticker.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        btnInstagram.setOnClickListener(this);
        btnDate.setOnClickListener(this);
        btnDrive.setOnClickListener(this);
    }

    /**
     * On a pick, both the date picker and this menu are dismissed before the caller's listener
     * receives the date and its drawable.
     */
    public void showAddDateWatermarkBottomSheet(DatePickerBottomSheet.DateListener listener) {
        datePickerBottomSheet = new DatePickerBottomSheet(activity);
        datePickerBottomSheet.setListener((date, drawableDate) -> {
            datePickerBottomSheet.dismiss();
            this.dismiss();
            listener.onDateSelected(date, drawableDate);
        });
        datePickerBottomSheet.show();
    }

    public void showAddWatermarkMenu() {
        this.show();
    }

    public void hideAddWatermarkMenu() {
        this.dismiss();
    }

    /**
     * Clears the templates before reloading; when an adapter already exists it is notified at once
     * so stale rows vanish, and its spinner is shown until onPostExecute hides it.
     */
    private void getTemplatesListForMenu() {
        templatesArrayList.clear();
        if (templatesListAdapter != null) {
            templatesListAdapter.notifyDataSetChanged();
            progressBarMenuTemplatesList.setVisibility(View.VISIBLE);
        }
        new LoadRecentAndTemplates(this).execute();
    }

    /**
     * Does all file and JSON reading in doInBackground and touches views only in onPostExecute on
     * the UI thread; the sheet is held through a WeakReference so the pending task does not keep
     * the dialog reachable.
     */
    private static class LoadRecentAndTemplates extends AsyncTask<Void, Void, Void> {
        private final WeakReference<AddWatermarkMenuBottomSheet> bottomSheet;
        /**
         * Recent paths collected off the UI thread and copied into the sheet's list only in
         * onPostExecute.
         */
        private final ArrayList<String> loadedRecentPaths = new ArrayList<>();

        public LoadRecentAndTemplates(AddWatermarkMenuBottomSheet bottomSheet) {
            this.bottomSheet = new WeakReference<>(bottomSheet);
        }

        /**
         * Appends to templatesArrayList without clearing it, relying on getTemplatesListForMenu
         * having cleared it. Files are sorted newest first, then reversed to oldest first, so
         * untitled templates are numbered by age; the final reverse shows newest first. Example:
         * files A (oldest), B, C with no names become Template 1, 2, 3 and are listed C, B, A.
         */
        private void getAllSavedTemplateFiles(Context mContext) {
            bottomSheet.get().templateFilesList = TemplateUtils.listFile_Folder(mContext);

            // Copied into an array because Arrays.sort needs one.
            File[] templateFileList = bottomSheet.get().templateFilesList.toArray(new File[bottomSheet.get().templateFilesList.size()]);
            Arrays.sort(templateFileList, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            bottomSheet.get().templateFilesList = new ArrayList<>(Arrays.asList(templateFileList));
            Collections.reverse(bottomSheet.get().templateFilesList);

            // With no template files nothing is added and the cleared list stays empty, which
            // shows the no-template layout later.
            if (bottomSheet.get().templateFilesList.isEmpty()) {
                return;
            }

            int untitledCount = 0;

            for (int i = 0; i < bottomSheet.get().templateFilesList.size(); i++) {
                try {
                    String jsonData = TemplateUtils.readJSONTemplate(bottomSheet.get().templateFilesList.get(i));
                    JSONObject jsonObject = new JSONObject(jsonData);

                    String folderPath = jsonObject.getString("folderpath");
                    String date = jsonObject.getString("date");
                    String name;

                    if (jsonObject.has("templateName")) {
                        name = jsonObject.getString("templateName");
                    } else {
                        // Pre-increment makes the first untitled template number 1; the counter
                        // only advances for files without templateName.
                        name = bottomSheet.get().getContext().getString(R.string.ID_TEMPLATE) + " " + ++untitledCount;
                    }

                    TempBean tempBean = new TempBean(name, folderPath, date);
                    bottomSheet.get().templatesArrayList.add(tempBean);
                } catch (JSONException e) {
                    Logger.writeExceptionLog(AddWatermarkMenuBottomSheet.class.getName(),
                            "LoadTemplatesAsync::" + "doInBackground()", "JSON Exception", e, true);
                }
            }
            Collections.reverse(bottomSheet.get().templatesArrayList);
        }

        /**
         * Takes the paths of up to 20 of the most recently modified files in the thumbnail folder;
         * a missing folder or unreadable listing leaves the result empty.
         */
        private void getAllRecentlySavedImages() {
            loadedRecentPaths.clear();
            File thumbnailFolderPath = Common.getT_RecentySavedWatermarkImages_Thumbnail(bottomSheet.get().getContext());
            if (!thumbnailFolderPath.exists()) {
                return;
            }

            File dir = thumbnailFolderPath;
            File[] filesInDir = dir.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (filesInDir == null) {
                return;
            }

            Arrays.sort(filesInDir, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            if (filesInDir.length <= 0) {
                return;
            }

            // upperLimit is the last index read, inclusive: 25 files give 19, so indices 0 to 19
            // are the 20 newest; 3 files give 2.
            int upperLimit = (filesInDir.length > 20) ? (20 - 1) : (filesInDir.length - 1);

            for (int i = 0; i <= upperLimit; i++)  //dont change 0 here as arrangement is reverse of array
            {

                String fileAbsolutePath = filesInDir[i].getAbsolutePath();
                loadedRecentPaths.add(fileAbsolutePath);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getAllRecentlySavedImages();
            getAllSavedTemplateFiles(bottomSheet.get().getContext());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread: binds or refreshes templates, swaps the recent paths into the
            // adapter's own list, refreshes that adapter, then hides both spinners.
            bottomSheet.get().setMenuTemplatesListRecycler();
            bottomSheet.get().recentImagesThumbnailPathsList.clear();
            bottomSheet.get().recentImagesThumbnailPathsList.addAll(loadedRecentPaths);
            bottomSheet.get().setRecentsListAdapter();
            bottomSheet.get().progressBarMenuRecentList.setVisibility(View.GONE);
            bottomSheet.get().progressBarMenuTemplatesList.setVisibility(View.GONE);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * An empty list shows the no-template layout and makes it clickable, which onClick treats as a
     * request to create a template. Otherwise the adapter is created once and then only notified,
     * since it wraps the same templatesArrayList; whether the app is the lite variant is passed to
     * the adapter's flag for blocking every item except the first.
     */
    private void setMenuTemplatesListRecycler() {
        if (templatesArrayList.size() <= 0) {
            layoutNoTemplateFound.setVisibility(View.VISIBLE);
            layoutNoTemplateFound.setOnClickListener(this);
        } else {
            layoutNoTemplateFound.setVisibility(View.GONE);
            if (templatesListAdapter == null) {
                templatesListAdapter = new HorizontalTemplatesListAdapter(activity, templatesArrayList, false);

                templatesListAdapter.setBlockEveryItemExceptFirst(CommonMethods.isWatermarkLite(getContext()));
                templatesListAdapter.setListener(position -> {
                    // The listener gets both the clicked position and the template bean at that
                    // position.
                    AddWatermarkMenuBottomSheet.this.addWatermarkMenuListener.onTemplateClicked(position, templatesArrayList.get(position));
                });

                recyclerMenuTemplatesList.setAdapter(templatesListAdapter);
            } else
                templatesListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On add, the autograph sheet and this menu are both dismissed before the listener receives
     * the image path; on clear-all only this menu is dismissed here.
     */
    public void openAutographSheet() {

        autographBottomSheet = new AutographBottomSheet(activity);
        autographBottomSheet.setListener(new AutographBottomSheet.AutographListener() {
            @Override
            public void onAddAutograph(String csImagePath) {
                autographBottomSheet.dismiss();
                AddWatermarkMenuBottomSheet.this.dismiss();
                addWatermarkMenuListener.onAddAutographWatermark(csImagePath);
            }

            @Override
            public void onClearAll() {
                AddWatermarkMenuBottomSheet.this.dismiss();
            }
        });
        autographBottomSheet.show();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.layoutNoTemplateFound) {
            // The listener creates a template and reports back; success reloads the template and
            // recent lists, failure shows a toast.
            addWatermarkMenuListener.onCreateTemplateClicked(new TemplateGenerator.TemplateGeneratorListener() {
                @Override
                public void onTemplateGenerated() {
                    getTemplatesListForMenu();
                }

                @Override
                public void onTemplateGeneratedFail() {
                    Toast.makeText(getContext(), R.string.somthing_went_wrong_in_template, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (id == R.id.textClearAll) {
            showClearAllConfirmationPopup(getContext());
        } else if (id == R.id.closeView) {
            this.dismiss();
        } else if (id == R.id.btnSignature) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Autograph.label);
            addWatermarkMenuListener.onAutographClicked();
        } else if (id == R.id.btnGallery) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Gallery.label);
            addWatermarkMenuListener.onGalleryClicked();
        } else if (id == R.id.btnFacebook) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Facebook.label);
            addWatermarkMenuListener.onFacebookClicked();
        } else if (id == R.id.btnCamera) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Camera.label);
            addWatermarkMenuListener.onCameraClicked();
        } else if (id == R.id.btnText) {
            addWatermarkMenuListener.onAddTextWatermark();
        } else if (id == R.id.btnSticker) {
            addWatermarkMenuListener.onStickerClicked();
        } else if (id == R.id.btnQrCode) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.QR_Code.label);
            addWatermarkMenuListener.onAddQrCode();
        } else if (id == R.id.btnInstagram) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Instagram.label);
            addWatermarkMenuListener.onInstagramClicked();
        } else if (id == R.id.btnDate) {
            addWatermarkMenuListener.onAddDateWatermarkClicked();
        } else if (id == R.id.btnDrive) {
            Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Google_Drive.label);
            addWatermarkMenuListener.onGoogleDriveClicked();
        }
    }

    /**
     * Requests read and write storage through the activity; codeToExecuteOnResume is set to this
     * same method, so whatever the handler runs there starts the request over. On grant the system
     * image picker is started with request code 123, whose result the activity must pass to
     * handleOnActivityResult.
     */
    public void getWatermarkImageFromGallery() {

        String[] permissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        PermissionHandler permissionHandler = new PermissionHandler();
        permissionHandler.permissions = permissions;
        permissionHandler.codeToExecuteOnResume = this::getWatermarkImageFromGallery;
        permissionHandler.shouldShowPermanentlyDeniedDialog = false;

        activity.requestPermission(permissionHandler, new PermissionCheckListener() {
            @Override
            public void onPermissionGranted() {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(photoPickerIntent, 123);
            }

            @Override
            public void onPermissionDenied() {
                Toast.makeText(activity, R.string.ID_PERMISSION_DENIED, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Routes activity results by request code; any result other than RESULT_OK is ignored. This
     * class starts 123 (gallery) and 177 (camera); 179, 332, 29814 and 330 each return an image
     * path in an intent extra that is forwarded to the matching listener method.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                // A null intent, an unresolvable path or an unsupported file ends here before the
                // loading indicator appears, so there is nothing to hide.
                if (data == null)
                    return;
                Uri selectedImageUri = data.getData();
                final String picturePath = CommonMethods.getRealPathFromURI(getClass(), activity, selectedImageUri);
                if (picturePath == null)
                    return;
                if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(activity, picturePath, true, true)) {
                    return;
                }

                // Progress is shown before the background work; the listener's
                // onAddWatermarkFromGallery call on the UI thread marks the end.
                addWatermarkMenuListener.onShowLoadingProgress();

                Needle.onBackgroundThread().execute(new UiRelatedTask<String>() {
                    @Override
                    protected String doWork() {
                        // A rotated image in image-watermark mode is reloaded through the image
                        // loader and re-encoded into a new cache file; otherwise the picked file's
                        // own path is used if it exists. Any exception leaves strLogoImagePath at
                        // its previous value, which is what gets returned.
                        boolean isFileResized = false;

                        try {
                            int rotation = CommonMethods.getOrientationOfImage(picturePath);
                            if (rotation != 0 && CommonMethods.isImageWatermark(getContext())) {
                                Mat logoImage = new Mat();
                                String fileExtension = FileUtils.getExtension(picturePath);

                                String mEzyWaterMarkFolderToken = com.evtalor.utils.FileUtils.getDefaultCachePath(activity);
                                // The current time in milliseconds is part of the name, so each
                                // re-encode gets a new file instead of overwriting an earlier
                                // logo.
                                File logo = new File(mEzyWaterMarkFolderToken, "Logo." + System.currentTimeMillis() + fileExtension);
                                if (!logo.exists()) {
                                    logo.createNewFile();
                                }

                                Bitmap mLogoImageBmp = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getContext(), picturePath);
                                Utils.bitmapToMat(mLogoImageBmp, logoImage);
                                // bitmapToMat produces RGBA channels while imwrite expects BGR
                                // order, so this conversion keeps the saved colors correct.
                                Imgproc.cvtColor(logoImage, logoImage, Imgproc.COLOR_RGB2BGRA);
                                Logger.errorLog("ezyWM", "Image Resize:File Created For resized Image", true);
                                Imgcodecs.imwrite(logo.getAbsolutePath(), logoImage);
                                // Frees the Mat's native memory, which the garbage collector does
                                // not track.
                                logoImage.release();

                                strLogoImagePath = logo.getAbsolutePath();
                                isFileResized = true;
                            }

                            File file1 = new File(picturePath);
                            // The isFileResized check keeps the re-encoded path from being
                            // replaced by the original one.
                            if (file1.exists() && !isFileResized) {
                                strLogoImagePath = picturePath;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return strLogoImagePath;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(String string) {
                        // Reads the field instead of the parameter; both hold the value doWork
                        // returned.
                        addWatermarkMenuListener.onAddWatermarkFromGallery(strLogoImagePath);
                    }
                });

            }
        } else if (requestCode == 177) {
            if (resultCode == Activity.RESULT_OK) {
                final BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;

                // The captured photo is decoded and written back to the same path as a JPEG at
                // quality 90; if decoding fails, the original file is left alone and its path is
                // still passed on.
                Bitmap bitmap = CommonMethods.decodeImageFile(sCameraImagePath);
                File f = new File(sCameraImagePath);
                if (bitmap != null) {
                    f.delete();
                    // try-with-resources closes the stream even when compress or flush throws.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(f)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                addWatermarkMenuListener.onAddWatermarkFromCamera(sCameraImagePath);
            }

        } else if (requestCode == 179) {
            if (resultCode == Activity.RESULT_OK) {
                // The sticker screen's path arrives in the "imagePath" extra and is forwarded
                // unchanged.
                String sCachedStickerImagePath = data.getStringExtra("imagePath");
                addWatermarkMenuListener.onAddStickerWatermark(sCachedStickerImagePath);
            }
        } else if (requestCode == 332) {
            if (resultCode == Activity.RESULT_OK) {
                String sCachedImage = data.getStringExtra("imagePath");
                addWatermarkMenuListener.onAddWatermarkFromFacebook(sCachedImage);
            }
        } else if (requestCode == 29814) {
            if (resultCode == Activity.RESULT_OK) {
                String strGoogleDriveCachedImage = data.getStringExtra("GOOGLE_DRIVE_DOWNLOADED_FILE");

                // An unsupported Drive file stops here after the dialog; otherwise its path is
                // also kept in strLogoImagePath.
                if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(activity, strGoogleDriveCachedImage, true, true))
                    return;
                strLogoImagePath = strGoogleDriveCachedImage;
                addWatermarkMenuListener.onAddWatermarkFromGoogleDrive(strGoogleDriveCachedImage);
            }
        } else if (requestCode == 330) {
            if (resultCode == Activity.RESULT_OK) {
                String strInstagramCachedImage = data.getStringExtra("imagePath");
                addWatermarkMenuListener.onAddWatermarkFromInstagram(strInstagramCachedImage);
            }
        }
    }

    /**
     * The adapter is created once around recentImagesThumbnailPathsList and later only notified;
     * the recents section is hidden whenever the list is empty. A click passes the thumbnail path
     * at the clicked position.
     */
    private void setRecentsListAdapter() {
        if (recentListAdapter == null) {
            recentListAdapter = new RecentListAdapter(activity, recentImagesThumbnailPathsList);
            recentListAdapter.setListener(position -> {
                addWatermarkMenuListener.onAddWatermarkFromRecent(position, recentImagesThumbnailPathsList.get(position));
            });
            recyclerMenuRecentsList.setAdapter(recentListAdapter);
        } else
            recentListAdapter.notifyDataSetChanged();

        if (recentImagesThumbnailPathsList.size() == 0) {
            layoutMenuRecents.setVisibility(View.GONE);
        } else
            layoutMenuRecents.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the first unused name EzyWatermarkCameraImages<i>.jpg, starting at 1: if 1 and 2
     * exist, 3 is used. If the folder still does not exist after mkdirs, no file is chosen and the
     * camera is not started.
     */
    public void startCaptureWatermarkFromCamera() {
        File t_EzyWaterMarCameraImages = Common.getT_EzyWaterMarCameraImages(activity);
        if (!t_EzyWaterMarCameraImages.exists())
            t_EzyWaterMarCameraImages.mkdirs();
        File file = null;
        if (t_EzyWaterMarCameraImages.exists()) {
            int i = 1;
            file = new File(t_EzyWaterMarCameraImages, "EzyWatermarkCameraImages" + i + ".jpg");
            while (file.exists()) {
                i++;
                file = new File(t_EzyWaterMarCameraImages, "EzyWatermarkCameraImages" + i + ".jpg");
            }
            sCameraImagePath = file.getPath();
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (file != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".FileProvider", file);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            activity.startActivityForResult(takePictureIntent, 177);
        }
    }

    private void showClearAllConfirmationPopup(Context context) {
        // The dialog is not cancelable, so only Yes or No closes it; Yes starts the deletion.
        new AlertDialog.Builder(context, R.style.Theme_EzyWatermark_AlertDialogCustom)
                .setTitle(context.getString(R.string.id_clear_recent))
                .setMessage(R.string.id_clear_recent_confirmation_message)
                .setNegativeButton(R.string.id_No, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.id_Yes, (dialog, which) -> {
                    clearRecentInBackground(context);
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void clearRecentInBackground(Context context) {
        // A non-cancelable progress dialog blocks input while the thumbnail and full-size recent
        // folders are deleted on a background thread.
        final ProgressDialog pDialog = new ProgressDialog(context);
        Logger.errorLog("ezyWM", "MainActivity:Starting Activity:OnCreate", true);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.setMessage(context.getString(R.string.LOAD));
        pDialog.show();

        Needle.onBackgroundThread().execute(new UiRelatedTask<Boolean>() {
            @Override
            protected Boolean doWork() {
                File thumbnailFolderPath = Common.getT_RecentySavedWatermarkImages_Thumbnail(context);
                File folderPath = Common.getT_RecentySavedWatermarkImages(context);

                if (thumbnailFolderPath.exists())
                    CommonMethods.deleteDirectory(thumbnailFolderPath);
                if (folderPath.exists())
                    CommonMethods.deleteDirectory(folderPath);

                // Succeeds only if neither folder exists afterward; a folder that never existed
                // counts as removed.
                return !thumbnailFolderPath.exists() && !folderPath.exists();
            }

            @Override
            protected void thenDoUiRelatedWork(Boolean aBoolean) {
                pDialog.dismiss();
                // On success the shared list is cleared and the adapter refreshed so no deleted
                // thumbnails remain.
                if (aBoolean) {
                    recentImagesThumbnailPathsList.clear();
                    recentListAdapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.id_recents_cleared, Toast.LENGTH_SHORT).show();
                }
                // The recents section is hidden whether or not deletion succeeded.
                layoutMenuRecents.setVisibility(View.GONE);
            }
        });

    }

}
