/*
 * Lets the user browse the device's images or videos folder by folder, pick several of them and
 * hand the chosen paths back to the caller as Attachment objects. onCreate reads the limits and
 * mode from the intent, checks the read-storage permission and starts GetItemAlbum, which queries
 * MediaStore in the background and builds one dataAlbum entry per folder plus an "All Media"
 * entry. Tapping an album runs GetItemListAlbum, which fills dataListPhoto for that folder.
 * selectedImageModels holds the selection across all folders, keyed by file path, and
 * currentFolderSelectedImageModels holds the part of it that lies in the open folder.
 * updateTitleForMultiSelect keeps the Done button and the bottom bar in step with both maps, and
 * Done checks the total file size against free storage before returning the result intent.
 */
package com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BaseBackButtonActivity;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.FileType;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PickImageActivityV3 extends BaseBackButtonActivity implements View.OnClickListener, OnAlbum, OnListAlbum {


    /**
     * Intent extra keys. The max and min limits are read in onCreate with defaults of 30 and 2.
     */
    public static final String KEY_LIMIT_MAX_IMAGE = "KEY_LIMIT_MAX_IMAGE";
    public static final String KEY_LIMIT_MIN_IMAGE = "KEY_LIMIT_MIN_IMAGE";
    public static final String SHOULD_SHOW_PREVIEW = "SHOULD_SHOW_PREVIEW";
    public static final String isVideoKey = "IS_VIDEO";
    AlertDialog sortDialog;
    Animation bottomSlideUp,bottomSlideDown;
    /**
     * Has the same value, 1001, as READ_STORAGE_CODE. The read-storage code is only matched in
     * onRequestPermissionsResult, while onActivityResult only checks WALLPAPER_PREVIEW_CODE.
     */
    public static final int PICKER_REQUEST_CODE = 1001;
    private static final int READ_STORAGE_CODE = 1001;
    private static final int WRITE_STORAGE_CODE = 1002;
    private static final int WALLPAPER_PREVIEW_CODE = 5934;
    TextView NoItemFound;
    /**
     * Pixel sizes derived from the screen height in onCreate.
     */
    int pWHBtnDelete;
    int pWHItemSelected;
    AlbumAdapter albumAdapter;
    GridView gridViewAlbum, gridViewListAlbum, gridViewAudioOrFiles;
    ListAlbumAdapter listAlbumAdapter;
    ProgressDialog dialog;
    RelativeLayout SendHighResolution;
    HorizontalScrollView horizontalScrollView;
    /**
     * One entry per folder that has at least one accepted file. Camera folders go to the front,
     * and "All Media" sits at index 1 once the list is not empty. While the scan runs, entries are
     * added in step with pathList, so each index in one list matches the same index in the other.
     */
    ArrayList<ImageModel> dataAlbum = new ArrayList<>();
    /**
     * Items of the album that is open now. The ListAlbumAdapter is built on this same list, so
     * changes here show up after notifyDataSetChanged.
     */
    ArrayList<ImageModel> dataListPhoto = new ArrayList<>();
    /**
     * Every MediaStore row whose extension gives a MIME type, including files that no longer
     * exist. Video rows are added to both dataAllPhoto and dataAllVideo, and these lists feed the
     * "All Media" count and thumbnail.
     */
    ArrayList<ImageModel> dataAllPhoto = new ArrayList<>();
    ArrayList<ImageModel> dataAllVideo = new ArrayList<>();
    ArrayList<ImageModel> listItemSelect = new ArrayList<>();
    /**
     * The selection across every folder, keyed by absolute path, so the same file is never counted
     * twice. The map for the current folder only drives the Select All / Deselect All toggle.
     */
    HashMap<String, ImageModel> selectedImageModels = new HashMap<>();
    HashMap<String, ImageModel> currentFolderSelectedImageModels = new HashMap<>();
    /**
     * Last path segment of each folder already seen, kept parallel to dataAlbum so Check can find
     * a folder's index by name.
     */
    ArrayList<String> pathList = new ArrayList<>();
    ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Newest files come first because every query sorts on this column with DESC.
     */
    String orderBy = MediaStore.Images.Media.DATE_MODIFIED;
    String AudioOrderBy = MediaStore.Images.Media.DISPLAY_NAME;
    LinearLayout layoutListItemSelect;
    String csTitle = "";
    TextView txtTotalImage;
    TextView textOk;
    Boolean bCapturedImage = false;
    Attachment cameraAttachment = null;
    private int position = 0;
    private Handler mHandler;
    /**
     * galleryItem mode: 0 queries images and videos, 1 images only, 2 videos only. GetItemAlbum
     * turns any other value into 1.
     */
    int limitImageMax = 30;
    int limitImageMin = 2;
    int galleryItem = 2;
    /**
     * Only the DATA column is read from the cursors.
     */
    String[] ColumnToGet = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE};
    String[] Audio_Document_ColumnToGet = {MediaStore.Files.FileColumns.DATA};
    boolean isHighResolutionImage = false;
    boolean isFromCamera = false;
    boolean bAllowShareMultiple = false;
    boolean isMultiSelectionAllow = false;
    private View layoutSelectionBottom;
    private TextView textImagesSelectedBottom, textSelectAllBottom, textDeselectAllBottom;

    /**
     * Each call builds a fresh non-cancelable spinner and replaces the field, so
     * hideProgressDialog only reaches the most recent one. Any exception while showing is printed
     * and ignored.
     */
    void showProgressDialog() {
        try {
            this.dialog = new ProgressDialog(getActivity());
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.dialog.setMessage(getString(R.string.loading_plz_wait));
            this.dialog.setIndeterminate(true);
            this.dialog.setCancelable(false);
            this.dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads this.dialog directly, so showProgressDialog must have run at least once before this is
     * called. The dismiss is skipped while the activity is finishing or destroyed.
     */
    public void hideProgressDialog() {
        if (this.dialog.isShowing() && !isActivityFinishingOrDestroyed()) {
            this.dialog.dismiss();
        }
    }

    /**
     * Opens the album that matches the attachments passed in by the caller. If all of them share
     * one parent directory, it opens the album whose pathFolder equals that directory
     * (case-insensitive). If they span several directories, it opens "All Media". Example:
     * /a/x.jpg and /b/y.jpg have different parents, so isMultiFolder becomes true and the loop
     * clicks "All Media". A null or empty list does nothing.
     */
    public void defineFolder() {
        if (attachments != null && attachments.size() > 0) {

            String csFilePath = attachments.get(0).csFilePath;
            File filePath = new File(csFilePath);
            boolean isMultiFolder = false;
            for (Attachment attachment : attachments) {
                File attfilePath = new File(attachment.csFilePath);
                // Every parent is compared with the first attachment's parent, and the first
                // mismatch is enough to mark the set as multi-folder.
                if (!filePath.getParent().equalsIgnoreCase(attfilePath.getParent())) {
                    isMultiFolder = true;
                    break;
                }
            }
            // The loop variable hides the position field. Only the first matching album is opened,
            // because of the break.
            for (int position = 0; position < dataAlbum.size(); position++) {
                ImageModel item = dataAlbum.get(position);
                if (isMultiFolder==true && item.getName().equalsIgnoreCase("All Media")) {
                    OnItemAlbumClick(position);
                    break;
                } else if (item.getPathFolder() != null && filePath != null) {
                    if (filePath.getParent().equalsIgnoreCase(item.getPathFolder())) {
                        OnItemAlbumClick(position);
                        break;
                    }
                }
            }
        }
    }

    /**
     * init runs first because the listeners and views it sets up are needed before any loading
     * starts. The intent extras are read only after that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.piclist_activity_album_v2);
        setTitle(R.string.id_gallery);
        init();
        if (getIntent().getExtras() != null) {
            this.limitImageMax = getIntent().getExtras().getInt(KEY_LIMIT_MAX_IMAGE, 30);
            this.limitImageMin = getIntent().getExtras().getInt(KEY_LIMIT_MIN_IMAGE, 2);
            // A minimum above the maximum, or below 1, closes the picker at once. Example: max 5
            // with min 6 calls finish, and so does min 0.
            if (this.limitImageMin > this.limitImageMax) {
                finish();
                return;
            } else if (this.limitImageMin < 1) {
                finish();
                return;
            }
            isFromCamera = false;

            bAllowShareMultiple = true;
            galleryItem = getIntent().getExtras().getInt("ShowGallery", 2);
            // When isCapturedImage is true, the caller must pass a non-empty attachments list,
            // because element 0 is read without a check.
            attachments = (ArrayList) getIntent().getSerializableExtra("attachments");
            bCapturedImage = getIntent().getExtras().getBoolean("isCapturedImage", false);
            if (bCapturedImage) {
                cameraAttachment = attachments.get(0);
            }
        }
        // Placed after init because init resets isMultiSelectionAllow to false. Incoming
        // attachments start the picker in multi-select mode.
        if (bAllowShareMultiple && attachments != null && attachments.size() > 0) {
            isMultiSelectionAllow = true;
        }
        DisplayMetrics metrics = getDisplayInfo(this);
        // 25% of the screen height, integer-divided by 100 and then multiplied by 80, so the
        // division floors before scaling. Example: height 2000 gives 500, then 5, then 400.
        // pWHBtnDelete is then 400/100*25 = 100. For height 1900 the steps give 475, 4 and 320.
        this.pWHItemSelected = ((int) (((((float) metrics.heightPixels) / 100.0f) * ((float) 25)))) / 100 * 80;
        this.pWHBtnDelete = this.pWHItemSelected / 100 * 25;
        if (galleryItem != 0 && galleryItem != 3 && galleryItem != 4) {
            setTitle(R.string.id_gallery);
        }

        try {
            Collections.sort(dataAlbum, (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter wraps dataAlbum itself. It is attached to the grid only in
        // GetItemAlbum.onPostExecute, after the background scan has filled the list.
        albumAdapter = new AlbumAdapter(PickImageActivityV3.this, R.layout.piclist_row_album, dataAlbum);
        albumAdapter.setOnItem(this);
        // Without the permission, loading waits for onRequestPermissionsResult.
        if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showProgressDialog();
            new GetItemAlbum().execute();
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_STORAGE_CODE);
        }
    }

    public void init() {
        txtTotalImage = (TextView) findViewById(R.id.txtTotalImage);
        bottomSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_skip_slide_up);
        bottomSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_skip_slide_down);

        gridViewAlbum = (GridView) findViewById(R.id.gridViewAlbum);
        gridViewListAlbum = (GridView) findViewById(R.id.gridViewListAlbum);
        gridViewAudioOrFiles = (GridView) findViewById(R.id.gridViewAudioOrFiles);
        SendHighResolution = (RelativeLayout) findViewById(R.id.SendHighResolution);
        NoItemFound = (TextView) findViewById(R.id.NoItemFound);


        // At this point galleryItem still holds its field default of 2, because onCreate reads the
        // extras after init returns.
        if (galleryItem == 2) {
            NoItemFound.setText(getResources().getString(R.string.id_no_videos_available));
        }
        // The Done button is built in code and added to the end of the bar by addButtonToEnd. It
        // stays hidden until updateTitleForMultiSelect finds a selection.
        textOk = new TextView(PickImageActivityV3.this);

        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textOk.setLayoutParams(textparams);
        textOk.setTextColor(getResources().getColor(R.color.black));
        textOk.setText(R.string.DONE);
        textOk.setVisibility(View.GONE);
        textOk.setOnClickListener(view -> sendDataBackAndFinish());
        Common.genericSelector(textOk);
        addButtonToEnd(textOk);
        layoutSelectionBottom = findViewById(R.id.layoutSelectionBottom);
        textSelectAllBottom = (TextView) findViewById(R.id.textSelectAllBottom);
        textDeselectAllBottom = (TextView) findViewById(R.id.textDeselectAllBottom);
        textImagesSelectedBottom = (TextView) findViewById(R.id.textImagesSelectedBottom);

        // Select All rebuilds the current folder's map from scratch and adds every item in the
        // folder to the global map. Selections in other folders are kept.
        textSelectAllBottom.setOnClickListener(view -> {
            currentFolderSelectedImageModels.clear();
            for (int i = 0; i < dataListPhoto.size(); i++) {
                dataListPhoto.get(i).setIsSelected(true);
                selectedImageModels.put(dataListPhoto.get(i).getPathFile(), dataListPhoto.get(i));
                currentFolderSelectedImageModels.put(dataListPhoto.get(i).getPathFile(), dataListPhoto.get(i));
            }
            updateTitleForMultiSelect();
            listAlbumAdapter.notifyDataSetChanged();
        });

        // If the title equals the gallery string, the whole global selection is cleared. Otherwise
        // only this folder's paths are removed from it. The folder's items are unmarked in both
        // cases.
        textDeselectAllBottom.setOnClickListener(view -> {
            if (getTitle().equals(getString(R.string.id_gallery))) {
                selectedImageModels.clear();
            }
            currentFolderSelectedImageModels.clear();
            for (int i = 0; i < dataListPhoto.size(); i++) {
                selectedImageModels.remove(dataListPhoto.get(i).getPathFile());
                dataListPhoto.get(i).setIsSelected(false);
            }
            updateTitleForMultiSelect();
            listAlbumAdapter.notifyDataSetChanged();
        });
        // onCreate may turn this back on once it has seen incoming attachments.
        isMultiSelectionAllow = false;
    }


    /**
     * Scales by densityDpi/160. Example: 10 dp at 480 dpi gives 10 * 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private boolean isPermissionGranted(String Permission) {
        return ContextCompat.checkSelfPermission(this, Permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Switches to mode 0 (images and videos), shows the album grid again and reruns the background
     * scan.
     */
    void ChangeGalleryViewToImages() {
        {
            galleryItem = 0;
            gridViewAudioOrFiles.setVisibility(View.GONE);
            gridViewAlbum.setVisibility(View.VISIBLE);
            setTitle(R.string.id_gallery);
            showProgressDialog();
            new GetItemAlbum().execute();
        }

    }

    /**
     * The result of the rationale check is not used, so the system permission request is always
     * made.
     */
    private void requestPermission(String permission, int code) {
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array (a cancelled request) or a denial closes the activity.
        if (requestCode == READ_STORAGE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showProgressDialog();
                new GetItemAlbum().execute();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Scans MediaStore on a background thread and groups the files into folder entries. The grid
     * gets its adapter only in onPostExecute, after doInBackground has filled the shared lists.
     */
    private class GetItemAlbum extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... urls) {


            MergeCursor cursor = null;
            if (galleryItem == 0) {
                // Four queries are merged: images and videos, each from the external and internal
                // volumes, each sorted newest first.
                cursor = new MergeCursor(new Cursor[]{getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Files.getContentUri("internal"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null, orderBy + " DESC"),
                        getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, null, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Files.getContentUri("internal"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, null, orderBy + " DESC")});
            } else if (galleryItem == 1) {
                cursor = new MergeCursor(new Cursor[]{getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Files.getContentUri("internal"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null, orderBy + " DESC")});
            } else if (galleryItem == 2) {
                cursor = new MergeCursor(new Cursor[]{getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, null, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Files.getContentUri("internal"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, null, orderBy + " DESC")});
            } else {
                // Any unknown mode is turned into mode 1 here, so the "All Media" entry and later
                // queries treat it as images.
                galleryItem = 1;
                cursor = new MergeCursor(new Cursor[]{getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Files.getContentUri("internal"), ColumnToGet, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null, orderBy + " DESC")});
            }

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

            while (cursor.moveToNext()) {
                try {
                    String pathOfFile = cursor.getString(columnIndex);
                    File file = new File(pathOfFile);
                    // The MIME type is guessed only from the file name's extension. A row with an
                    // unknown extension is skipped completely and is not counted anywhere.
                    String mimeType = URLConnection.guessContentTypeFromName(pathOfFile);
                    if (mimeType == null) {
                        continue;
                    }
                    // There is no else, so a video row lands in both dataAllVideo and
                    // dataAllPhoto.
                    if (mimeType.startsWith("video")) {
                        dataAllVideo.add(new ImageModel(file.getParentFile().getName(), pathOfFile, file.getParent()));
                    }

                    dataAllPhoto.add(new ImageModel(file.getParentFile().getName(), pathOfFile, file.getParent()));
                    // The existence check comes after the All lists are filled, so missing files
                    // still count toward the "All Media" totals but never create an album.
                    if (!file.exists())
                        continue;

                    // checkFile filters by type and size. Check returns true for a folder name
                    // already in pathList and adds one to that album's count. Example: a second
                    // file in /sdcard/DCIM/Camera finds "Camera" in pathList, so that album's
                    // count goes up and no new entry is made.
                    if (checkFile(file) && !Check(new File(file.getParent()).getName(), pathList)) {
                        // The album's name is the absolute parent path. Display code takes only
                        // its last segment through new File(name).getName().
                        ImageModel imageModel = new ImageModel(file.getParentFile().getAbsolutePath(), pathOfFile, file.getParent());

                        // A folder named camera (any case) is put at index 0 in both pathList and
                        // dataAlbum, so the two lists stay parallel for Check.
                        if (new File(imageModel.getName()).getName().equalsIgnoreCase("camera"))
                            pathList.add(0, new File(file.getParent()).getName());
                        else
                            pathList.add(new File(file.getParent()).getName());

                        if (new File(imageModel.getName()).getName().equalsIgnoreCase("camera"))
                            dataAlbum.add(0, imageModel);
                        else
                            dataAlbum.add(imageModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();

            // A single space is the thumbnail path when no file was found.
            String sFileUri = " ";
            String sFileUriVideos = " ";

            if (dataAllPhoto.size() > 0) {
                sFileUri = dataAllPhoto.get(0).getPathFile();
            }
            if (dataAllVideo.size() > 0) {
                sFileUriVideos = dataAllVideo.get(0).getPathFile();
            }

            ImageModel imageModel;
            // Mode 1 uses the photo list for the thumbnail and count. Every other mode, including
            // 0, uses the video list and the video count.
            if (galleryItem == 1) {
                imageModel = new ImageModel("All Media", sFileUri, "All Media");
                imageModel.setNoOFFilesinFolder(dataAllPhoto.size());
            } else {
                imageModel = new ImageModel("All Media", sFileUriVideos, "All Media");
                imageModel.setNoOFFilesinFolder(dataAllVideo.size());
            }


            // The "All Media" entry is only inserted when at least one album was found
            if (dataAlbum != null && dataAlbum.size() > 0) {
                // Goes in at index 1, right after the first album, which is the camera folder when
                // one exists. From here on, the indexes of pathList and dataAlbum no longer line
                // up past index 0.
                dataAlbum.add(1, imageModel);
            }


            // With no albums, the dialog is closed and the empty message is shown on the UI
            // thread. onPostExecute still runs afterwards, and its hide call checks isShowing
            // first.
            if (dataAlbum != null && dataAlbum.size() <= 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        NoItemFound.setVisibility(View.VISIBLE);
                    }
                });
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String message) {
            // The adapter is attached only now that dataAlbum is complete. defineFolder may then
            // open an album by itself, and only after that is the progress dialog hidden.
            gridViewAlbum.setAdapter(albumAdapter);
            defineFolder();
            hideProgressDialog();
        }
    }

    /**
     * Fills dataListPhoto with the contents of one album, given its index in dataAlbum. The task
     * adds to the list without clearing it, so onBackPressed must have emptied it before a new
     * album opens.
     */
    private class GetItemListAlbum extends AsyncTask<Integer, Void, String> {
        String pathAlbum;

        GetItemListAlbum(String path) {
            this.pathAlbum = path;
        }

        @Override
        protected String doInBackground(Integer... params) {
            int p = params[0];
            // Index 1 is the "All Media" entry. It loads every image, or every video when in mode
            // 2, with no folder filter. Mode 0 therefore shows images here.
            if (p == 1) {

                String condition;
                if (galleryItem == 2) {/* Video */
                    condition = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                } else { /* Image*/
                    condition = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                }
                MergeCursor cursor = new MergeCursor(new Cursor[]{getActivity().getContentResolver().query(MediaStore.Files.getContentUri("external"), ColumnToGet, condition, null, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Files.getContentUri("internal"), ColumnToGet, condition, null, orderBy + " DESC")});


                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);

                while (cursor.moveToNext()) {
                    String pathOfFile = cursor.getString(columnIndex);
                    File file = new File(pathOfFile);
                    // Any file for which this CommonMethods check returns false is skipped, as is
                    // any file missing from disk.
                    if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(PickImageActivityV3.this, file.getName(), false, false))
                        continue;
                    if (!file.exists()) {
                        continue;
                    }
                    {
                        ImageModel imageModel = new ImageModel();
                        imageModel.setName(file.getName());
                        imageModel.setPathFile(file.getAbsolutePath());
                        imageModel.setPathFolder(file.getParent());
                        // Brings back the selection state. The item is marked, and the new
                        // instance replaces the old one in both maps, so later toggles act on
                        // objects that are in the list.
                        if (selectedImageModels.containsKey(imageModel.getPathFile())) {
                            imageModel.setIsSelected(true);
                            selectedImageModels.put(imageModel.getPathFile(), imageModel);
                            currentFolderSelectedImageModels.put(imageModel.getPathFile(), imageModel);

                        }
                        dataListPhoto.add(imageModel);
                    }
                }
                cursor.close();
            } else {
                // Any other index stands for a real folder. It is only loaded if pathAlbum is
                // still a directory on disk.
                if (new File(pathAlbum).isDirectory()) {
                    MergeCursor cursor;
                    // The LIKE pattern is "%name%", which also matches paths that merely contain
                    // the folder name, such as /x/Camera2/a.jpg for "Camera". The check on the
                    // direct parent's name further down drops those rows.
                    String token = new File(dataAlbum.get(p).getName()).getName();
                    // Mode 1 queries the image tables, and every other mode queries the video
                    // tables.
                    if (galleryItem == 1) {
                        cursor = new MergeCursor(new Cursor[]{getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ColumnToGet, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + token + "%"}, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ColumnToGet, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + token + "%"}, orderBy + " DESC")});
                    } else {
                        cursor = new MergeCursor(new Cursor[]{getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ColumnToGet, MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" + token + "%"}, orderBy + " DESC"), getActivity().getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, ColumnToGet, MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" + token + "%"}, orderBy + " DESC")});
                    }

                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                    while (cursor.moveToNext()) {
                        String pathOfFile = cursor.getString(columnIndex);
                        File file = new File(pathOfFile);

                        if (!CommonMethods.showFileNotSupportedDialogIfNecessaryOtherwiseReturnTrue(PickImageActivityV3.this, file.getName(), false, false))
                            continue;
                        if (!file.exists()) {
                            continue;
                        }
                        if (!file.getParentFile().getName().equals(new File(dataAlbum.get(p).getName()).getName())) {
                            continue;
                        }
                        {
                            ImageModel imageModel = new ImageModel();
                            imageModel.setName(file.getName());
                            imageModel.setPathFile(file.getAbsolutePath());
                            imageModel.setPathFolder(file.getParent());
                            // Unlike the "All Media" branch, the global map is not refreshed here,
                            // so it keeps the instance stored when the item was first selected.
                            if (selectedImageModels.containsKey(imageModel.getPathFile())) {
                                currentFolderSelectedImageModels.put(imageModel.getPathFile(), imageModel);
                                imageModel.setIsSelected(true);
                            }
                            dataListPhoto.add(imageModel);
                        }
                    }
                    cursor.close();
                }

            }
            return "";
        }

        @Override
        protected void onPostExecute(String message) {
            // Incoming attachments are used only once. Any later defineFolder call finds the list
            // empty and opens nothing.
            if (attachments != null) {
                attachments.clear();
            }
            updateTitleForMultiSelect();
            listAlbumAdapter.notifyDataSetChanged();
            hideProgressDialog();
        }
    }

    /**
     * Relies on pathList and dataAlbum sharing indexes. Returns false for an empty list or a name
     * not yet seen. Otherwise it adds one to the matching album's file count and returns true.
     */
    private boolean Check(String name, ArrayList<String> pathList) {
        int p;
        if (!pathList.isEmpty()) {
            if (pathList.contains(name)) {
                p = pathList.indexOf(name);
                dataAlbum.get(p).IncreaseNumberofFile();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Binds a new adapter to the current dataListPhoto without reloading it, and shows the item
     * grid in place of the album grid.
     */
    public void refreshGridViewListAlbum() {
        listAlbumAdapter = new ListAlbumAdapter(this, R.layout.piclist_row_list_albumv2, dataListPhoto, bAllowShareMultiple);
        listAlbumAdapter.updateMultiSelectionStart(isMultiSelectionAllow);
        listAlbumAdapter.setOnListAlbum(this);
        gridViewListAlbum.setAdapter(listAlbumAdapter);
        gridViewAlbum.setVisibility(View.GONE);
        gridViewListAlbum.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is bound first, so the grid shows items as soon as the task notifies it. The
     * album index is passed as the task's parameter, where index 1 chooses the "All Media" branch.
     */
    void showListAlbum(String path, int position) {

        listAlbumAdapter = new ListAlbumAdapter(this, R.layout.piclist_row_list_albumv2, dataListPhoto, bAllowShareMultiple);
        listAlbumAdapter.setOnListAlbum(this);
        listAlbumAdapter.updateMultiSelectionStart(isMultiSelectionAllow);
        gridViewListAlbum.setAdapter(listAlbumAdapter);
        gridViewAlbum.setVisibility(View.GONE);
        gridViewListAlbum.setVisibility(View.VISIBLE);
        showProgressDialog();
        new GetItemListAlbum(path).execute(position);
    }

    @Override
    public void onClick(View view) {
        // Only goes on when listItemSelect has at least limitImageMin paths. done then sets
        // RESULT_OK with a new, empty Intent and finishes.
        if (view.getId() == R.id.btnDone) {
            ArrayList<String> lists = getListString(listItemSelect);
            if (lists.size() >= limitImageMin) {
                done(lists);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed, so from an open album it returns to the
            // album grid instead of closing the picker.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives both grids a 47 dp bottom margin, or sets both to zero. The list grid copies the pixel
     * value computed for the album grid.
     */
    private void setGridsMargins(boolean bSetMargins) {
        if (bSetMargins) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridViewAlbum.getLayoutParams();
            params.bottomMargin = (int) CommonMethods.convertDipToPixels(47f, getActivity());
            gridViewAlbum.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) gridViewListAlbum.getLayoutParams();
            params1.bottomMargin = params.bottomMargin;
            gridViewListAlbum.setLayoutParams(params1);
        } else {
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridViewAlbum.getLayoutParams();
                params.bottomMargin = 0;
                gridViewAlbum.setLayoutParams(params);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridViewListAlbum.getLayoutParams();
            params.bottomMargin = 0;
            gridViewListAlbum.setLayoutParams(params);
        }
    }


    /**
     * Acts only when the visibility really changes, so repeated calls do not restart the slide
     * animation.
     */
    private void setImagesSelectionVisibility(boolean bIsActionUp) {
        if (bIsActionUp) {
            if (layoutSelectionBottom.getVisibility() == View.GONE || layoutSelectionBottom.getVisibility() == View.INVISIBLE) {
                layoutSelectionBottom.setVisibility(View.VISIBLE);
                layoutSelectionBottom.startAnimation(bottomSlideUp);

            }
        } else {
            if (layoutSelectionBottom.getVisibility() == View.VISIBLE) {
                layoutSelectionBottom.startAnimation(bottomSlideDown);
                layoutSelectionBottom.setVisibility(View.GONE);

            }
        }
    }

    private void showHideSelectDeselectOptions() {
        // Deselect All is offered once every item in the open album is selected. Example: 3 items
        // with 3 selected shows Deselect All. An empty album with nothing selected also gives 0 ==
        // 0 and shows Deselect All.
        if (currentFolderSelectedImageModels.size() == dataListPhoto.size()) {
            textSelectAllBottom.setVisibility(View.GONE);
            textDeselectAllBottom.setVisibility(View.VISIBLE);
        } else {
            textSelectAllBottom.setVisibility(View.VISIBLE);
            textDeselectAllBottom.setVisibility(View.GONE);
        }
    }


    private void done(ArrayList<String> lists) {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Maps each selected model to its file path, keeping list order.
     */
    ArrayList<String> getListString(ArrayList<ImageModel> listItemSelect) {

        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < listItemSelect.size(); i++) {
            arrayList.add(listItemSelect.get(i).getPathFile());

        }
        return arrayList;
    }

    /**
     * Returns true for anything that is not a regular file. Hidden dot-files and zero-length files
     * are rejected. Everything else must end with one of the FileType extensions: the video list
     * in mode 2, the image list in any other mode. endsWith is case-sensitive, so a match depends
     * on the exact case of those entries.
     */
    private boolean checkFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.isFile()) {
            return true;
        }
        String name = file.getName();
        if (name.startsWith(".") || file.length() == 0) {
            return false;
        }

        if (galleryItem == 2) {
            for (int i = 0; i < FileType.FORMAT_VIDEO.size(); i++) {
                if (name.endsWith(FileType.FORMAT_VIDEO.get(i))) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < FileType.FORMAT_IMAGE.size(); i++) {
                if (name.endsWith(FileType.FORMAT_IMAGE.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // From an open album, clears that album's items and its folder selection map but keeps the
        // global selection, then shows the album grid and resets the title. From the album grid,
        // the activity closes as usual.
        if (gridViewListAlbum.getVisibility() == View.VISIBLE) {
            dataListPhoto.clear();
            currentFolderSelectedImageModels.clear();
            listAlbumAdapter.notifyDataSetChanged();
            gridViewListAlbum.setVisibility(View.GONE);
            gridViewAlbum.setVisibility(View.VISIBLE);
            csTitle = getResources().getString(R.string.id_gallery);
            updateTitleForMultiSelect();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("deprecation")
    public static DisplayMetrics getDisplayInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();

        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        return metrics;
    }

    @Override
    public void OnItemAlbumClick(final int position) {
        // The album name holds the absolute folder path, so the title is its last segment.
        // Example: /storage/emulated/0/DCIM/Camera gives "Camera", while "All Media" stays as it
        // is.
        csTitle = new File(dataAlbum.get(position).getName()).getName();
        setTitle(csTitle);
        showListAlbum(dataAlbum.get(position).getPathFolder(), position);
    }

    @Override
    public void onItemLongClick(ImageModel imageModel) {
        isMultiSelectionAllow = true;
        listAlbumAdapter.updateMultiSelectionStart(isMultiSelectionAllow);
        updateSelectionList(imageModel);
    }

    @Override
    public void onItemListAlbumClick(ImageModel imageModel) {
        if (isMultiSelectionAllow) {
            updateSelectionList(imageModel);
        } else {
            // In single-select mode a tap only adds the item to the global map. It does not toggle
            // it, update the folder map or refresh the UI.
            selectedImageModels.put(imageModel.getPathFile(), imageModel);
        }
    }

    private int getMediaDuration(Uri uriOfFile) {
        int duration = 0;
        MediaPlayer mediaPlayer = MediaPlayer.create(this, uriOfFile);
        duration = mediaPlayer.getDuration();
        return duration;
    }

    /**
     * Toggles the item in both maps by path. Removing the last selected item turns multi-select
     * off, which makes updateTitleForMultiSelect restore the title and take the adapter out of
     * multi-select mode.
     */
    public void updateSelectionList(ImageModel imageModel) {
        if (!selectedImageModels.containsKey(imageModel.getPathFile())) {
            selectedImageModels.put(imageModel.getPathFile(), imageModel);
            currentFolderSelectedImageModels.put(imageModel.getPathFile(), imageModel);
        } else {

            selectedImageModels.remove(imageModel.getPathFile());
            currentFolderSelectedImageModels.remove(imageModel.getPathFile());
        }
        if (selectedImageModels.size() <= 0) {
            isMultiSelectionAllow = false;
        }
        updateTitleForMultiSelect();

        listAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Requires listAlbumAdapter to exist, since the non-multi-select branch and the callers use
     * it. Done is visible only while multi-select is on and at least one item is selected. The
     * bottom bar slides up when a selection exists and down when none does.
     */
    public void updateTitleForMultiSelect() {
        if (isMultiSelectionAllow) {
            textOk.setVisibility(View.VISIBLE);
            if (selectedImageModels.size() > 0) {
                setImagesSelectionVisibility(true);
            } else {
                textOk.setVisibility(View.GONE);
            }
        } else {
            textOk.setVisibility(View.GONE);
            setTitle(csTitle);
            listAlbumAdapter.updateMultiSelectionStart(isMultiSelectionAllow);
            listAlbumAdapter.notifyDataSetChanged();
        }

        String message;
        // The label reads "images" only in mode 1, and "videos" in every other mode.
        if (galleryItem == 1) {
            message = getString(R.string.id_images_selected);
        } else {
            message = getString(R.string.id_videos_selected);
        }
        textImagesSelectedBottom.setText(selectedImageModels.size() + " " + message);
        if (selectedImageModels.size() < 1) {
            setImagesSelectionVisibility(false);
        }
        showHideSelectDeselectOptions();
    }

    /**
     * Makes one Attachment per selected path, in HashMap iteration order rather than the order of
     * selection, and sums the sizes reported by File.length. Example: three files of 100 MB total
     * 300 MB, which goes straight on if more than that is free on external storage. Otherwise the
     * warning dialog asks first.
     */
    private void sendDataBackAndFinish() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        Iterator<Map.Entry<String, ImageModel>> iterator = selectedImageModels.entrySet().iterator();
        long totalFileSize = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, ImageModel> imageModel = iterator.next();

            Attachment attachment = new Attachment();
            attachment.csFilePath = imageModel.getValue().getPathFile();
            attachment.fileSize = new File(attachment.csFilePath).length();

            totalFileSize += attachment.fileSize;
            attachments.add(attachment);
        }
        if (totalFileSize < CommonMethods.getAvailableExternalMemorySize()) {
            proceedToWatermark(attachments, true, false);
        } else {
            showWarningMessage(attachments, true, false);
        }
    }

    private void proceedToWatermark(ArrayList<Attachment> attachments, boolean canProceedToBatchWatermarking, boolean wannaBuyBatchWatermark) {
        // Reuses the launching intent, so its original extras go back to the caller as well, with
        // "attachments" replaced by the new list.
        Intent intent = getIntent();
        intent.putExtra("attachments", attachments);
        intent.putExtra("canProceedToBatchWatermarking", canProceedToBatchWatermarking);
        intent.putExtra("wannaBuyBatchWatermark", wannaBuyBatchWatermark);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showWarningMessage(final ArrayList<Attachment> attachments, final boolean canProceedToBatchWatermarking, final boolean wannaBuyBatchWatermark) {
        // The wording depends on CommonMethods.isVideoWatermark. The dialog cannot be dismissed by
        // tapping outside or pressing back, so the user must choose one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog));
        if (CommonMethods.isVideoWatermark(getActivity())) {
            builder.setMessage(getResources().getString(R.string.id_watermark_memory_warning_video));
        } else {
            builder.setMessage(getResources().getString(R.string.id_watermark_memory_warning_image));
        }
        builder.setPositiveButton(R.string.id_proceed, (dialog1, which) -> {
            proceedToWatermark(attachments, canProceedToBatchWatermarking, wannaBuyBatchWatermark);
            dialog1.dismiss();
        });
        // Cancel keeps the picker open. The selection map is kept, so Done can be pressed again.
        builder.setNegativeButton(R.string.ID_CANCEL, null);
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Same result path as proceedToWatermark, without the two batch flags.
     */
    private void sendDataBack(ArrayList<Attachment> attachments) {
        Intent intent = getIntent();
        intent.putExtra("attachments", attachments);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only WALLPAPER_PREVIEW_CODE is handled. Any result other than RESULT_OK clears every
        // selection in every folder.
        if (requestCode == WALLPAPER_PREVIEW_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = getIntent();
                intent.putExtra("path", selectedImageModels.get(0).getPathFile());
                setResult(Activity.RESULT_OK, intent);
                PickImageActivityV3.this.finish();
            } else {
                selectedImageModels.clear();
            }
        }
    }
}
