package com.evtalor.ezywatermarklite.NewDesign2021;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.CatalogActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.ImageWatermarkMenu;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.TextWatermarkMenu;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.Utils.TemplateGenerator;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.enums.FirebaseEvents;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.socialmedia.Facebook.FacebookAlbumActivity;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import com.evtalor.utils.Events;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import needle.Needle;
import needle.UiRelatedTask;

/**
 * The editing canvas where image, text, QR and template watermarks are placed, selected, moved and
 * deleted before export.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private   Activity      myContext                               = null;
    private   MenuView       addWatermarkMenuBottomSheet            = null;
    private   ImageWatermarkMenu imageWatermarkMenu                 = null;
    private   TextWatermarkMenu   textWatermarkMenu                 = null;
    /**
     * Holds slot tags such as "autograph" and "camera_library_facebook_catalog_recent". Each
     * delete removes only the first matching tag, so one tag stands for one watermark.
     */
    private   final ArrayList<String> watermarkTypesAdded           = new ArrayList<>();

    /**
     * Watermarks currently on the canvas. Export is refused when this list is empty.
     */
    private   final ArrayList<WatermarkImageText> listWatermarkImageText  = new ArrayList<>();

    private   WatermarkImageView objImageView;
    private   RectF              objImageViewRect;
    private   String             strLogoImagePath                   = "";
    private   PointF             objStart;
    private   String             optionSelectedForLoggingPurpose    = "";
    private   ProgressDialog     progDailog;
    private   RelativeLayout     layoutForAddingWatermarksOnRuntime;
    private   boolean            isTemplate                         = false;

    private TextView      ObjText_TextView;
    private boolean  isCurrentWatermarkAddedAsRecent = true;
    private boolean  isFromBatchWatermark            = false;
    private boolean  SelectedImgCheck                = false;
    private boolean  isViewAllowToMove               = false;
    private LinearLayout objTextParentLayout;

    private int ObjTextTextViewTemporaryWidth, ObjTextTextViewTemporaryHeight;
    private boolean ObjTextSaveTextViewSizeOnce      = false;

    private Matrix objMatrix = new Matrix();
    private Matrix objSavedMatrix = new Matrix();
    private PointF ObjTextStart = new PointF();
    private boolean bShadowColor = false;
    private boolean bIsTextviewAddedonScreen = false;

    /**
     * Template text entries, keyed by the id of the watermark's view.
     */
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();
    private float fImageviewAlphaValue;
    private String strWatermarkTypeName = "";

    /**
     * Removes the currently selected text watermark, its view, its hashmap entry and one text slot
     * tag.
     */
    private void textWatermarkDelete(){
        bIsTextviewAddedonScreen=false;
        isViewAllowToMove = false;
        SelectedImgCheck = false;
        textWatermarkMenu.hideMenu();
        showBottomBarWithSlideAnimation();
        closeSoftKeyBoard();

        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWaterImageText = listWatermarkImageText.get(i);
            if (objWaterImageText.getObjWatermarkText() != null) {
                // ObjText_TextView must be non-null here, since its id is compared against each
                // text watermark's view.
                if (ObjText_TextView.getId() == objWaterImageText.getObjWatermarkText().getObjTextView().getId()) {

                    String watermarkTypeName = objWaterImageText.getStrWatermarkTypeName();

                    if (TextType.SIMPLE.isEqual(watermarkTypeName) || TextType.DATE.isEqual(watermarkTypeName)) {
                        // Removes the first tag that is either SIMPLE or DATE, which may not be
                        // the same type as the deleted watermark.
                        for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                            String watermarkName = watermarkTypesAdded.get(j);
                            if (TextType.SIMPLE.isEqual(watermarkName) || TextType.DATE.isEqual(watermarkName)) {
                                watermarkTypesAdded.remove(j);
                                break;
                            }
                        }
                    }

                    textHashmap.remove(ObjText_TextView.getId());

                    // Removing at i is safe only because the loop breaks immediately after.
                    listWatermarkImageText.remove(i);
                    layoutForAddingWatermarksOnRuntime.removeView(objTextParentLayout);
                    break;
                }
            }
        }
        // Runs even when no list entry matched the selected view.
        showViewAsSelected(ObjText_TextView, false);

        // Clears the editing state, so a view must be selected again before another edit or
        // delete.
        ObjTextStart = null;
        ObjTextSaveTextViewSizeOnce = false;
        ObjText_TextView            = null;
        ObjTextTextViewTemporaryWidth = 0;
        ObjTextTextViewTemporaryHeight = 0;
        objTextParentLayout = null;
    }

    /**
     * Commits the edited view state back into the matching watermark entry and deselects all text
     * views.
     */
    private void textWatermarkMenuTick(TextType textType) {
        isViewAllowToMove = false;
        SelectedImgCheck = false;
        textWatermarkMenu.hideMenu();
        showBottomBarWithSlideAnimation();
        closeSoftKeyBoard();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWaterImageText = listWatermarkImageText.get(i);
            if (objWaterImageText.getObjWatermarkText() != null) {
                // Every text watermark is deselected, not only the one being edited.
                showViewAsSelected( objWaterImageText.getObjWatermarkText().getObjTextView(), false);

                // ObjText_TextView must be non-null on entry, because its id is read here before
                // any null check.
                if (ObjText_TextView.getId() == objWaterImageText.getObjWatermarkText().getObjTextView().getId()) {
                    objWaterImageText.getObjWatermarkText().setStart(ObjTextStart);
                    objWaterImageText.getObjWatermarkText().setbSaveTextViewSizeOnce(ObjTextSaveTextViewSizeOnce);
                    objWaterImageText.getObjWatermarkText().setObjTextView(ObjText_TextView);
                    objWaterImageText.getObjWatermarkText().setiTextViewTemporaryWidth(ObjTextTextViewTemporaryWidth);
                    objWaterImageText.getObjWatermarkText().setiTextViewTemporaryHeight(ObjTextTextViewTemporaryHeight);
                    objWaterImageText.getObjWatermarkText().setParentLayout(objTextParentLayout);
                    objWaterImageText.getObjWatermarkText().setbShadowColor(bShadowColor);
                    objWaterImageText.setObjPointTextView(new PointF(ObjText_TextView.getX(), ObjText_TextView.getY()));

                    // The edited watermark is moved to the front of the list. Because the loop
                    // breaks right after, shifting indices does not matter.
                    listWatermarkImageText.remove(i);
                    listWatermarkImageText.add(0, objWaterImageText);

                    String text = ObjText_TextView.getText().toString().trim();

                    if (ObjText_TextView != null) {
                        if (textHashmap.containsKey(ObjText_TextView.getId()))
                            textHashmap.get(ObjText_TextView.getId()).textStr = ObjText_TextView.getText().toString();
                    }

                    // Text that is empty after trimming discards the watermark just moved to index
                    // 0, along with its view.
                    if (text.isEmpty()) {
                        listWatermarkImageText.remove(0);
                        layoutForAddingWatermarksOnRuntime.removeView(objTextParentLayout);
                        break;
                    }

                    // Only the SIMPLE type stores its text in Settings. DATE text is not kept
                    // there.
                    if (textType == TextType.SIMPLE)
                        Settings.get().setSavedText(text);
                    break;
                }
            }
        }
        ObjTextStart = null;
        ObjTextSaveTextViewSizeOnce = false;
        ObjText_TextView            = null;
        ObjTextTextViewTemporaryWidth = 0;
        ObjTextTextViewTemporaryHeight = 0;
        objTextParentLayout = null;
    }

    /**
     * Most menu callbacks come in pairs. The "Clicked" callback checks whether another watermark
     * is allowed, and the "onAdd" callback stores the chosen path in strLogoImagePath before
     * adding.
     */
    private void setAddWatermarkMenuListener(){
        addWatermarkMenuBottomSheet.setListener(new MenuView.AddWatermarkMenuListener() {
            @Override
            public void onCreateTemplateClicked(TemplateGenerator.TemplateGeneratorListener templateGeneratorListener) {
                try {
                    Logger.errorLog("ezyWM", "Home:ChooseImageFromFacebook:", true);
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionHandler permissionHandler = new PermissionHandler();
                    permissionHandler.permissions = permissions;
                    // After returning from the permission screen, the menu listener is registered
                    // again.
                    permissionHandler.codeToExecuteOnResume = () -> {
                        setAddWatermarkMenuListener();
                    };
                    permissionHandler.shouldShowPermanentlyDeniedDialog = false;

                    requestPermission(permissionHandler, new PermissionCheckListener() {
                        @Override
                        public void onPermissionGranted() {

                            startTemplateCreationProcess(new TemplateGenerator.TemplateGeneratorListener() {
                                @Override
                                public void onTemplateGenerated() {
                                    // The progress dialog is dismissed before the caller's
                                    // listener is told the result.
                                    if(progDailog != null)
                                        progDailog.dismiss();
                                    templateGeneratorListener.onTemplateGenerated();
                                }

                                @Override
                                public void onTemplateGeneratedFail() {
                                    if(progDailog != null)
                                        progDailog.dismiss();
                                    templateGeneratorListener.onTemplateGeneratedFail();
                                }
                            });

                        }

                        @Override
                        public void onPermissionDenied() {
                            Toast.makeText(CanvasActivity.this, R.string.ID_PERMISSION_DENIED, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGalleryClicked() {
                checkIfNewGalleryWatermarkAllowed();
            }

            @Override
            public void onAddWatermarkFromGallery(String imagePath) {
                // Every image source writes the same field, so the latest callback wins.
                strLogoImagePath = imagePath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onAutographClicked() {
                checkIfNewAutographCanBeAdded();
            }

            @Override
            public void onAddAutographWatermark(String autographPath) {
                strLogoImagePath = autographPath;
                manageAndAddAutographWatermarkOnCanvas();
            }

            @Override
            public void onCameraClicked() {
                checkIfNewCameraWatermarkAllowed();
            }

            @Override
            public void onAddWatermarkFromCamera(String watermarkPath) {
                strLogoImagePath = watermarkPath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onStickerClicked() {
                checkIfNewStickerWatermarkCanBeAdded();
            }

            @Override
            public void onAddStickerWatermark(String csImagePath) {
                strLogoImagePath = csImagePath;
                manageAndAddStickerWatermark();
            }

            @Override
            public void onAddQrCode() {
                // When the lite slot is taken, the replace dialog is shown. Otherwise the slot tag
                // is added only after a QR text comes back.
                if(!checkIfNewQrCodeWatermarkCanBeAdded()){
                    dialogSettings(1, "QRCode", getString(R.string.WMARK_REPLACE), null, "");
                } else {
                    showQRCode(qrText -> {
                        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                        updateMakeQRcode();
                    });

                    optionSelectedForLoggingPurpose = "QR Code added";
                }
            }

            @Override
            public void onGoogleDriveClicked() {
                checkIfNewGoogleDriveWatermarkCanBeAdded();
            }

            @Override
            public void onAddWatermarkFromGoogleDrive(String watermarkPath) {
                strLogoImagePath = watermarkPath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onAddWatermarkFromRecent(int nPosition, String thumbnailPath) {
                checkAndAddWatermarkFromRecents(nPosition, thumbnailPath);
            }

            @Override
            public void onAddTextWatermark() {
                checkIfNewTextWatermarkCanBeAdded();
            }

            @Override
            public void back() {
                onBackPressed();
            }

            @Override
            public void export() {
                // In template mode, success and failure both show the saved toast and leave the
                // screen.
                if (isTemplate){
                    Events.get().eventClick(FirebaseEvents.SavingTemplateFrom.label, FirebaseEvents.Create_Template.label, FirebaseEvents.Saved_Menu.label);

                    startTemplateCreationProcess(new TemplateGenerator.TemplateGeneratorListener() {
                        @Override
                        public void onTemplateGenerated() {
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

                            // Navigation starts 600 ms after the toast is shown.
                            new Handler().postDelayed(() -> {
                                Intent iSaveAsTelete = null;
                                if (isFromBatchWatermark) {
                                    iSaveAsTelete = new Intent(getActivity(), StartBatchWatermarkScreen.class);
                                } else
                                    iSaveAsTelete = new Intent(getActivity(), TemplateActivity.class);

                                iSaveAsTelete.putExtra("bFromNextScreens", true);
                                // If the target activity is already in the back stack, the
                                // activities above it are finished.
                                iSaveAsTelete.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                iSaveAsTelete.putExtra("sendTemplateToBatch", isFromBatchWatermark);
                                startActivity(iSaveAsTelete);
                            },600);
                        }
                    });
                } else {
                    // The thumbnail is created even when the export is then refused for having no
                    // watermarks.
                    createTemplateThumbnail();
                    if (listWatermarkImageText.size() > 0) {
                        startExportOrSaveActivity();
                    } else {
                        dialogSettings(6, getString(R.string.ERROR), getString(R.string.errorMSg), null, "");
                    }
                }
            }

            @Override
            public void onAddDateWatermarkClicked() {
                checkAndAddNewDateWatermark();
            }

            @Override
            public void onTemplateClicked(int nPosition, TempBean objData) {
                Events.get().eventClick(FirebaseEvents.SelectingWatermarksFromCanvasMenu.label, FirebaseEvents.Selection_Option.label, FirebaseEvents.Template.label);
                checkAndApplyTemplateFromMenu(nPosition, objData);
            }

            @Override
            public void onFacebookClicked() {
                checkIfNewFacebookWatermarkCanBeAdded();
            }

            @Override
            public void onAddWatermarkFromFacebook(String imagePath) {
                strLogoImagePath = imagePath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onInstagramClicked() {
                checkIfNewInstagramWatermarkCanBeAdded();
            }

            @Override
            public void onAddWatermarkFromInstagram(String imagePath) {
                strLogoImagePath = imagePath;
                manageAndNewImageWatermarkOnCanvas();
            }

            @Override
            public void onShowLoadingProgress() {
                showProgressBar();
            }
        });
    }

    private void deleteCurrentImageWatermark() {
        // Restores full opacity for the next image selection.
        fImageviewAlphaValue = 1.0f;
        isViewAllowToMove = false;
        SelectedImgCheck = false;
        layoutForAddingWatermarksOnRuntime.invalidate();
        showBottomBarWithSlideAnimation();
        imageWatermarkMenu.hideMenu();
        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkImageText objWaterImageText = listWatermarkImageText.get(i);
            // objImageView must be non-null, and watermarks are matched by view id.
            if (objWaterImageText.getObjWatermarkImage() != null && objImageView.getId() == objWaterImageText.getObjWatermarkImage().getWatermarkImageView().getId()) {
                layoutForAddingWatermarksOnRuntime.removeView(this.objImageView);

                String strWatermarkTypeName = objWaterImageText.getStrWatermarkTypeName();
                if (strWatermarkTypeName.equalsIgnoreCase("autograph")) {
                    for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                        String strWatermarkName = watermarkTypesAdded.get(j);
                        if (strWatermarkName.equalsIgnoreCase("autograph")) {
                            watermarkTypesAdded.remove(j);
                            break;
                        }
                    }
                }

                // An empty type name, Image, QRCode, catalog or Recent frees the shared image slot
                // tag. Autograph frees its own tag above.
                if (strWatermarkTypeName.isEmpty() || strWatermarkTypeName.equalsIgnoreCase("Image") ||
                        strWatermarkTypeName.equalsIgnoreCase("QRCode")
                || strWatermarkTypeName.equalsIgnoreCase("catalog") || strWatermarkTypeName.equalsIgnoreCase("Recent")) {
                    for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                        String strWatermarkName = watermarkTypesAdded.get(j);
                        if (strWatermarkName.equalsIgnoreCase("camera_library_facebook_catalog_recent")) {
                            watermarkTypesAdded.remove(j);
                            break;
                        }
                    }
                }

                // textHashmap is keyed by view id, so image view ids are removed from it too.
                textHashmap.remove(this.objImageView.getId());

                listWatermarkImageText.remove(i);
                break;
            }
        }

        showViewAsSelected(objImageView, false);
        // The matrices and the start point are nulled, so they must be reassigned before the next
        // image gesture.
        objImageView            = null;
        objMatrix               = null;
        objImageViewRect        = null;
        objStart                = null;
        objSavedMatrix          = null;
    }

    private void selectWatermarkFromFacebook() {
        Intent intent = new Intent(myContext, FacebookAlbumActivity.class);
        intent.putExtra("from", "main");
        intent.putExtra("ImageType", 2);
        // The result returns through request code 332.
        startActivityForResult(intent, 332);
        optionSelectedForLoggingPurpose = "Image added from Facebook";
    }

    private void selectStickerWatermark(){
        Intent intent = new Intent(myContext, CatalogActivity.class);
        intent.putExtra("from", "main");
        // The result returns through request code 179.
        startActivityForResult(intent, 179);
        optionSelectedForLoggingPurpose = "Image added from Stickers";
    }

    private void addRecentWatermarkFromThumbPath(String csThumbPath) {
        addWatermarkMenuBottomSheet.hideMenu();
        String[] preimageNamesfix = csThumbPath.split("/");
        // The thumbnail file name must have at least three "_"-separated parts, or indexing
        // throws. For example, "wm_thumb_123.png" becomes "wm_123.png": the second part is dropped
        // and any parts after the third are ignored.
        String[] preimageName = preimageNamesfix[preimageNamesfix.length - 1].split("_");
        String imageName = preimageName[0] + "_" + preimageName[2];
        File myPath;
        // Uses the full-size image in the recents folder when it exists. Otherwise it falls back
        // to the thumbnail path itself.
        if (new File(Common.getT_RecentySavedWatermarkImages(myContext).getAbsolutePath() + "/" + imageName).exists())
        {
            myPath = new File(Common.getT_RecentySavedWatermarkImages(myContext).getAbsolutePath(), imageName);
            strLogoImagePath = myPath.getAbsolutePath();
        }
        else
        {
            strLogoImagePath = csThumbPath;
        }
        // The directory is created on the calling thread before the copy is queued.
        final File fDirectory = Common.getTemporaryRecentsDirectory(myContext);


        if (!fDirectory.exists())
            fDirectory.mkdirs();


        showProgressBar();
        // The file copy runs on a background thread. Adding the watermark happens afterwards on
        // the UI thread.
        Needle.onBackgroundThread().execute(new UiRelatedTask<String>() {
            @Override
            protected String doWork() {
                if (fDirectory.exists()) {
                    // Names have one-second resolution, so two copies made within the same second
                    // target the same file.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
                    File fTempCropImage = new File(fDirectory, "Recent_" + timeStamp + ".png");

                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(strLogoImagePath).getChannel();
                        dst = new FileOutputStream(fTempCropImage).getChannel();
                        if (dst != null && src != null) {
                            dst.transferFrom(src, 0, src.size());
                            // The shared path is switched to the copy only after the transfer
                            // call. If opening or copying throws, it keeps the source path.
                            strLogoImagePath = fTempCropImage.getAbsolutePath();
                        }

                        if (src != null)
                            src.close();
                        if (dst != null)
                            dst.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return strLogoImagePath;
            }

            @Override
            protected void thenDoUiRelatedWork(String portraitPath) {
                // Marks this watermark as not to be saved as a new recent, since it came from the
                // recents.
                isCurrentWatermarkAddedAsRecent = false;
                optionSelectedForLoggingPurpose = "Picked from Recent";
                strWatermarkTypeName = "Recent";
                addImageWatermarkOnCanvas();
            }
        });
    }

    // In the lite version only one image-type watermark may be on the canvas; reserves the slot when free.
    private boolean isRecentWatermarkAllowed() {
        // Has a side effect in the lite build. The first call adds the slot tag and returns true,
        // so a second call returns false until a delete removes that tag. Outside the lite build
        // it always returns true and adds no tag.
        boolean canAddRecent = true;
        if (CommonMethods.isWatermarkLite(this)) {
            boolean existtemplate = false;
            for (int i = watermarkTypesAdded.size() - 1; i >= 0; i--) {
                if (watermarkTypesAdded.get(i).equalsIgnoreCase("camera_library_facebook_catalog_recent")) {
                    existtemplate = true;
                    canAddRecent = false;
                    break;

                }
            }

            if (!existtemplate) {
                watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                canAddRecent = true;
            }
        }
        return canAddRecent;
    }

}
