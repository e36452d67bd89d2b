package com.evtalor.ezywatermarklite.NewDesign2021;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.ImageWatermarkMenu;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.TextWatermarkMenu;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImage;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import com.evtalor.ezywatermarklite.zxing.QRCode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import needle.Needle;
import needle.UiRelatedTask;

import net.glxn.qrgen.core.image.ImageType;

public class CanvasActivity extends BaseActivity implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        SurfaceHolder.Callback {

    private Bitmap                              bitmap                                          = null;
    private RelativeLayout                      layoutForAddingWatermarksOnRuntime              = null;
    private Activity                            myContext                                       = null;
    private MenuView                            addWatermarkMenuBottomSheet                     = null;
    private ImageWatermarkMenu                  imageWatermarkMenu                              = null;
    private TextWatermarkMenu                   textWatermarkMenu                               = null;
    private View btnAddWatermarkMenu                                                            = null;
    /**
     * Holds one token per added watermark kind, which the Lite checks use to limit how many of
     * each kind exist.
     */
    private final ArrayList<String> watermarkTypesAdded                                         = new ArrayList<>();
    private final ArrayList<WatermarkImageText> listWatermarkImageText                         = new ArrayList<>();
    private boolean QRCODE_ACTIVE                                                               = false;
    private RelativeLayout.LayoutParams params                                                  = null;
    private String strLogoImagePath                                                             = "";
    private int iIDForWatermarks                                                                = 0;
    private String optionSelectedForLoggingPurpose                                              = "";
    /**
     * When false, the next image add skips saving to recents once.
     */
    private boolean isCurrentWatermarkAddedAsRecent                                             = true;
    private String csCurrentWatermarkType                                                       = "";
    private RelativeLayout rlMainTextChangeTextBackground                                       = null;
    private String strWatermarkTypeName                                                         = "";
    private Animation slideUpBottomBarAnimation                                                 = null;
    private Animation slideDownBottomBarAnimation                                               = null;
    private WatermarkImageView objImageView                                                     = null;
    private Matrix objMatrix                                                                    = new Matrix();
    private RectF objImageViewRect                                                              = null;
    private PointF objStart                                                                     = null;
    private Matrix objSavedMatrix                                                               = new Matrix();
    private boolean isViewAllowToMove                                                           = false;
    private boolean bOutOfImageSelected                                                         = false;
    private boolean bIsTextviewAddedonScreen                                                    = false;
    private String sSelectedWatermarkType                                                       = "";
    private View layoutBottomBar                                                                = null;
    private EditText etMainTextChangeText                                                       = null;
    private View backgroundTintView                                                             = null;
    private TemplateData templateData;
    private final HashMap<Integer, TemplateData> textHashmap                                    = new HashMap<>();
    private OnEnterPressedListener   onEnterPressedListener = null;



    // Methods
    interface OnEnterPressedListener{
        void onEnterPressed(String strInputText);
    }
    /**
     * Opens the text overlay for QR input and marks QR mode active, so the listener gets the text.
     */
    private void showQRCode(OnEnterPressedListener listener) {

        QRCODE_ACTIVE = true;
        addWatermarkMenuBottomSheet.hideMenu();
        onEnterPressedListener = listener;
        showKey_edittextChange("", getString(R.string.AddQR_TXT), InputType.TYPE_CLASS_TEXT, listener);
        etMainTextChangeText.setText("");
        etMainTextChangeText.setHint(getString(R.string.AddQR_TXT));
        rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);
        rlMainTextChangeTextBackground.bringToFront();

        // Posted to the main looper so the keyboard is requested after the overlay made visible
        // above has been processed.
        new Handler(Looper.getMainLooper()).post(() -> {
            showKeyboard(etMainTextChangeText);
            etMainTextChangeText.requestFocus();
        });



    }



    /**
     * Hides the overlay and keyboard, then builds the QR bitmap and hands it to saveQRCode.
     */
    private void updateMakeQRcode() {

        try {

            rlMainTextChangeTextBackground.setVisibility(View.GONE);
            hideKeyboard(etMainTextChangeText);
            // The text is read here on the UI thread and held in a final local, because the
            // background task below must not touch the EditText.
            String qrInputText = etMainTextChangeText.getText().toString();

            try {

                this.showProgressBar();
                // QR generation runs off the UI thread, and the result comes back on the UI
                // thread. The QR is square with the screen width as its side, black on a
                // transparent background.
                Needle.onBackgroundThread().execute(new UiRelatedTask<Bitmap>() {

                    @Override
                    protected Bitmap doWork() {

                        int QRCodeBackgroundColor = Color.TRANSPARENT;
                        int QRCodeForegroundColor = Color.BLACK;

                        Bitmap qrcodeImageAsBitmap;

                        qrcodeImageAsBitmap = QRCode.from(qrInputText)
                                .to(ImageType.PNG)
                                .withColor(
                                        QRCodeForegroundColor,
                                        QRCodeBackgroundColor
                                )
                                .withSize(
                                        (int) CommonMethods.fScreenWidth,
                                        (int) CommonMethods.fScreenWidth
                                )
                                .bitmap();

                        return qrcodeImageAsBitmap;
                    }

                    @Override
                    protected void thenDoUiRelatedWork(Bitmap result) {

                        // A null result saves nothing and adds no watermark.
                        if (result != null) {

                            //Save QRCode
                            saveQRCode(result);

                        }

                    }

                });

            } catch (Exception e1) {
                Logger.errorLog("Canvas Activity: ", "UpdateMakeQRCode");
            }


        } catch (Exception e) {
            Logger.errorLog("Canvas Activity: ", "UpdateMakeQRCode");
        }

    }

    private void saveQRCode(Bitmap loadedImage) {

        Bitmap logoImageAsBitmap = loadedImage;

        //Trim Bitmap
        logoImageAsBitmap = Common.TrimBitmap(logoImageAsBitmap);

        String sImagePath = "";
        File shareFile;

        // mkdirs is not checked, so the existence test that follows decides whether a file path is
        // built.
        File fDirectory = Common.getT_T_EzyWatermarkQRCodeImages(this.myContext);
        if (!fDirectory.exists()) {
            fDirectory.mkdirs();
        }

        if (fDirectory.exists()) {
            // The timestamp has one-second resolution, so two QR codes made in the same second
            // share a name and the older file is deleted below.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date());
            shareFile = new File(fDirectory, "EzyWatermarkQRCodeCanvas_" + timeStamp + ".png");
            sImagePath = shareFile.getPath();
        } // if directory exists  or not
        else {
            shareFile = null;
        }

        if (shareFile.exists()) {
            shareFile.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(shareFile);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            logoImageAsBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These fields are read by addImageWatermarkOnCanvas, so they must be set before it is
        // called.
        strLogoImagePath = sImagePath;
        strWatermarkTypeName = "QRCode";
        csCurrentWatermarkType = "QRCode";
        // One-shot flag: the next addImageWatermarkOnCanvas skips copying this file into the
        // recent watermarks and sets the flag back to true, so later images are saved to recents
        // again.
        isCurrentWatermarkAddedAsRecent = false;
        addImageWatermarkOnCanvas();

    }

    private void showKeyboard() {
        showKeyboard(getWindow().getDecorView());
    }

    private void showKeyboard(View view) {
        view.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED toggles the soft keyboard regardless of the focused view, and it may
            // close the keyboard if it is already shown.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

    }

    private void checkIfNewCameraWatermarkAllowed() {

        // Lite allows a single image watermark, so an existing one triggers the replace dialog.
        // Other editions capture straight away.
        if (CommonMethods.isWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "camera", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                addWatermarkMenuBottomSheet.startCaptureWatermarkFromCamera();
            }
        } else {
            addWatermarkMenuBottomSheet.startCaptureWatermarkFromCamera();
        }

    }

    private void hideBottomBarWithSlideAnimation() {

        if (layoutBottomBar.getVisibility() == View.VISIBLE) {
            // The bar is set to GONE only when the slide ends, so it stays drawn while it
            // animates. A bar that is already hidden is not animated again.
            slideDownBottomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutBottomBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layoutBottomBar.startAnimation(slideDownBottomBarAnimation);
        }

    }

    private void showBottomBarWithSlideAnimation() {

        // The bar is made visible first, or the slide-up animation would not be drawn.
        layoutBottomBar.setVisibility(View.VISIBLE);
        layoutBottomBar.startAnimation(slideUpBottomBarAnimation);

    }

    private void checkIfNewGalleryWatermarkAllowed() {

        // Same Lite limit as for camera capture. The log text is set only when the gallery is
        // actually opened.
        if (CommonMethods.isWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "library", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                addWatermarkMenuBottomSheet.getWatermarkImageFromGallery();
                optionSelectedForLoggingPurpose = "Image added from Library";
            }
        } else {
            addWatermarkMenuBottomSheet.getWatermarkImageFromGallery();
            optionSelectedForLoggingPurpose = "Image added from Library";
        }

    }

    private void manageAndAddStickerWatermark() {
        addWatermarkMenuBottomSheet.hideMenu();
        removePreviousImageWatermarksIfNeeded();
        // This token counts the image watermark toward the Lite limits checked elsewhere.
        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
        strWatermarkTypeName = "catalog";
        addImageWatermarkOnCanvas();
    }

    /**
     * Removes at most one image-type watermark (empty name, Image, QRCode, catalog or Recent, in
     * any case) and one matching token. Pro keeps every image watermark.
     */
    private void removePreviousImageWatermarksIfNeeded() {
        if (CommonMethods.isWatermarkPro(this)) {
            return;
        }
        // Remove previously added image watermark
        for (int iIndexForWatermarkRemoval = 0; iIndexForWatermarkRemoval < listWatermarkImageText.size(); iIndexForWatermarkRemoval++) {
            // This local shadows the field of the same name, and the field is left unchanged here.
            String strWatermarkTypeName = listWatermarkImageText.get(iIndexForWatermarkRemoval).getStrWatermarkTypeName();
            if (strWatermarkTypeName.isEmpty()
                    || strWatermarkTypeName.equalsIgnoreCase("Image")
                    || strWatermarkTypeName.equalsIgnoreCase("QRCode")
                    || strWatermarkTypeName.equalsIgnoreCase("catalog")
                    || strWatermarkTypeName.equalsIgnoreCase("Recent")) {
                for (int iIndexOfWatermarkTypeAdded = 0; iIndexOfWatermarkTypeAdded < watermarkTypesAdded.size(); iIndexOfWatermarkTypeAdded++) {
                    if (watermarkTypesAdded.get(iIndexOfWatermarkTypeAdded).equalsIgnoreCase("camera_library_facebook_catalog_recent")) {
                        watermarkTypesAdded.remove(iIndexOfWatermarkTypeAdded);
                        break;
                    }
                }
                // The view is removed from the layout before its list entry is dropped, since the
                // view is looked up through that entry.
                layoutForAddingWatermarksOnRuntime.removeView(listWatermarkImageText.get(iIndexForWatermarkRemoval).getObjWatermarkImage().getWatermarkImageView());
                listWatermarkImageText.remove(iIndexForWatermarkRemoval);
                // Returning right after the removal keeps the loop from going on with indices that
                // have shifted in the shrunken list.
                return;
            }
        }
    }

    private void manageAndAddAutographWatermarkOnCanvas() {

        // In Lite the existing autograph view and its token are removed before the new token is
        // added, so at most one autograph token is kept.
        if (CommonMethods.isWatermarkLite(this)) {
            if (listWatermarkImageText.size() > 0) {
                for (int iAutographIndex = 0; iAutographIndex < listWatermarkImageText.size(); iAutographIndex++) {
                    String strWatermarkTypeName = listWatermarkImageText.get(iAutographIndex).getStrWatermarkTypeName();
                    if (strWatermarkTypeName.equalsIgnoreCase("autograph")) {
                        if (watermarkTypesAdded.size() > 0) {
                            for (int iAutographAddedIndex = 0; iAutographAddedIndex < watermarkTypesAdded.size(); iAutographAddedIndex++) {
                                String strAutographAddedWatermarkTypeName = watermarkTypesAdded.get(iAutographAddedIndex);
                                if (strAutographAddedWatermarkTypeName.equalsIgnoreCase("autograph")) {
                                    watermarkTypesAdded.remove(iAutographAddedIndex);
                                    break;
                                }
                            }
                        }
                        layoutForAddingWatermarksOnRuntime.removeView(listWatermarkImageText.get(iAutographIndex).getObjWatermarkImage().getWatermarkImageView());
                        listWatermarkImageText.remove(iAutographIndex);
                        break;
                    } // Autograph
                } // Consecutive watermarks present on canvas - considering autograph may present anywhere in the watermarks added
            } // Any watermarks present
            watermarkTypesAdded.add("autograph");
        } // Lite version

        csCurrentWatermarkType = "autograph";
        strWatermarkTypeName = "autograph";
        // false keeps the autograph out of the recent image watermarks.
        addImageWatermarkOnCanvas(false);

    }

    private void checkIfNewAutographCanBeAdded() {

        // With nothing on the canvas any leftover tokens are stale, so they are cleared before the
        // Lite autograph check.
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        // Lite allows one autograph, so an existing token asks for replacement instead of opening
        // the sheet.
        if (CommonMethods.isWatermarkLite(this)) {
            if (watermarkTypesAdded.contains("autograph")) {
                dialogSettings(1, "autograph", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                addWatermarkMenuBottomSheet.openAutographSheet();

                //Logging Details
                optionSelectedForLoggingPurpose = "Autograph added";
            }
        } else {
            addWatermarkMenuBottomSheet.openAutographSheet();

            //Logging Details
            optionSelectedForLoggingPurpose = "Autograph added";
        }


    }

    /**
     * Removes only the first text-type watermark, through its parent layout. Pro removes none.
     */
    private void removePreviousTextAndDateWatermarks() {
        if (CommonMethods.isWatermarkPro(this)) {
            return;
        }
        for (int iIndexForTextAndDateWatermarkRemoval = 0; iIndexForTextAndDateWatermarkRemoval < listWatermarkImageText.size(); iIndexForTextAndDateWatermarkRemoval++) {
            WatermarkImageText watermarkImageText = listWatermarkImageText.get(iIndexForTextAndDateWatermarkRemoval);
            String strWatermarkTypeName = watermarkImageText.getStrWatermarkTypeName();
            if (isTextType(strWatermarkTypeName)) {
                // remove(Object) drops the first equal token, and unlike the loops above the match
                // is case-sensitive.
                watermarkTypesAdded.remove(strWatermarkTypeName);
                layoutForAddingWatermarksOnRuntime.removeView(watermarkImageText.getObjWatermarkText().getParentLayout());
                listWatermarkImageText.remove(iIndexForTextAndDateWatermarkRemoval);
                break;
            }
        }
    }

    // Adding Image Watermark on Canvas
    private void manageAndNewImageWatermarkOnCanvas() {
        // The old image watermark and its token are removed before the new token is added, so in
        // Lite the list keeps a single image token.
        removePreviousImageWatermarksIfNeeded();
        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
        csCurrentWatermarkType = "Image";
        strWatermarkTypeName = "Image";
        addWatermarkMenuBottomSheet.hideMenu();
        addImageWatermarkOnCanvas();
    }

    private void showBackgroundTint() {
        if (backgroundTintView == null){
            return;
        }
        backgroundTintView.setVisibility(View.VISIBLE);
    }

    private void hideBackgroundTint() {
        if (backgroundTintView == null){
            return;
        }
        backgroundTintView.setVisibility(View.GONE);
    }

    /**
     * A null view is ignored. Selection toggles the background tint, and deselection also resets
     * both watermark menus.
     */
    private void showViewAsSelected(View view, boolean isSelected) {
        if (view == null) return;

        if (isSelected){
            showBackgroundTint();
        } else {
            hideBackgroundTint();
        }

        // WatermarkImageView marks selection with dotted lines, while other views swap their
        // background.
        if (view instanceof WatermarkImageView){
            WatermarkImageView watermarkImageView = (WatermarkImageView)view;
            watermarkImageView.showDottedLines(isSelected);
        } else {
            if (isSelected){
                view.setBackgroundResource(R.drawable.watermark_background);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (!isSelected){
            textWatermarkMenu.deselectAllSelectableViews();
            textWatermarkMenu.hideAllHidableViews();
            imageWatermarkMenu.deselectAllSelectableViews();
            imageWatermarkMenu.hideAllHidableViews();
        }
    }

    private void addImageWatermarkOnCanvas() {
        addImageWatermarkOnCanvas(true);
    }

    /**
     * addToRecent false skips the recents copy entirely, and true still respects the one-shot
     * flag.
     */
    private void addImageWatermarkOnCanvas(boolean addToRecent) {
        try {
            Logger.errorLog("ezyWM", "MainActivity:Adding Image Watermark On Canvas: addLogoImage()", true);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            final WatermarkImageView imageView = new WatermarkImageView(myContext);
            Matrix matrix = new Matrix();
            Matrix savedMatrix = new Matrix();
            templateData = new TemplateData("IMG");
            // The id is captured before the counter moves on. Ids run 0, 1, 2 and so on for the
            // life of this activity, and the same id keys textHashmap.
            final int tempId = iIDForWatermarks;
            imageView.setId(tempId);
            iIDForWatermarks = iIDForWatermarks + 1;
            imageView.setTag("image_view");

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are decoded here and no pixels are allocated. The width and
            // height feed the two resize rects.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strLogoImagePath, options);

            if (strWatermarkTypeName.isEmpty()) {
                csCurrentWatermarkType = "Image";
            } else {
                // A QR code keeps the type "QRCode" even though strWatermarkTypeName is also set,
                // so the log line and later checks still see it as a QR code.
                if (!csCurrentWatermarkType.equalsIgnoreCase("QRCode")) {
                    csCurrentWatermarkType = strWatermarkTypeName;
                }
            }

            // Both rects come from the same source size and differ only in the last flag.
            // resizeRect drives loading and is stored with the watermark, while rectView is used
            // for centering.
            final Rect resizeRect = calculateResizeRect(1, options.outWidth, options.outHeight, CommonMethods.fScreenWidth, CommonMethods.fScreenHeight, true);
            final Rect rectView = calculateResizeRect(1, options.outWidth, options.outHeight, CommonMethods.fScreenWidth, CommonMethods.fScreenHeight, false);
            Logger.errorLog("ezyWM", "MainActivity:Image Watermark Dimensions before resizing:Image:Width=" + options.outWidth + " Height=" + options.outHeight, true);

            showProgressBar();
            // The add button stays disabled until the bitmap arrives, so a second add cannot start
            // while this one is loading.
            btnAddWatermarkMenu.setEnabled(false);

            Needle.onBackgroundThread().execute(new UiRelatedTask<Bitmap>() {
                @Override
                protected Bitmap doWork() {
                    // background thread
                    Logger.errorLog("ezyWM", "MainActivity:Loading Image Watermark In Background", true);
                    // Only image adds that pass true here are considered for recents. Autographs
                    // pass false and are never copied into recents.
                    if (addToRecent) {
                        if (isCurrentWatermarkAddedAsRecent) {
                            // From here on strLogoImagePath points at the returned recents copy,
                            // and that path is what the WatermarkImage stores.
                            strLogoImagePath = CommonMethods.saveRecentlyMarkedWatermarkImage(myContext, strLogoImagePath);
                            CommonMethods.saveRecentlyMarkedWatermarkImage_Thumbnail(myContext, strLogoImagePath);
                        } else {
                            isCurrentWatermarkAddedAsRecent = true;
                        }
                    }
                    Rect requiredRect = resizeRect;
                    BitmapFactory.Options bitmapOptions = CommonMethods.getBitmapOptions(strLogoImagePath);
                    // Never upscale beyond the image's own size
                    if (bitmapOptions.outWidth < resizeRect.width() || bitmapOptions.outHeight < resizeRect.height()) {
                        requiredRect = new Rect(0,0,bitmapOptions.outWidth,bitmapOptions.outHeight);
                    }
                    Bitmap bitmap = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), strLogoImagePath, requiredRect.width(), requiredRect.height());
                    return bitmap;
                }
                @Override
                protected void thenDoUiRelatedWork(Bitmap result) {
                    // ui thread
                    try {
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark Bitmap Loaded", true);
                        btnAddWatermarkMenu.setEnabled(true);
                        hideProgressBar();
                        imageView.setImageBitmap(result);
                        showViewAsSelected(imageView,true);
                        imageView.setScaleType(ImageView.ScaleType.MATRIX);
                        RectF draw = new RectF(0.0f, 0.0f, imageView.getDrawable().getBounds().width(), imageView.getDrawable().getBounds().height());
                        RectF view = new RectF(0.0f, 0.0f, rectView.width(), rectView.height());
                        matrix.mapRect(draw);
                        imageView.setOnTouchListener(watermarkViewTouchListener);
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark Type=" + csCurrentWatermarkType, true);
                        csCurrentWatermarkType = "";
                        layoutForAddingWatermarksOnRuntime.addView(imageView, params);
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark Added On Canvas", true);
                        Logger.errorLog("ezyWM", "MainActivity:Image Watermark:Size After Resize: Width=" + result.getWidth() + " Height=" + result.getHeight(), true);
                        bIsTextviewAddedonScreen = false;
                        // The template data is stored under the view id and then read back by that
                        // id a few lines below.
                        textHashmap.put(tempId, templateData);
                        int isImage = CommonMethods.isImageWatermark(myContext) ? 1 : 2;
                        WatermarkImage objWatermarkImage = new WatermarkImage(imageView, draw, matrix, new PointF(0f, 0f), savedMatrix,
                                strLogoImagePath, 0, isImage, resizeRect);
                        WatermarkImageText newWatermarkImageText = new WatermarkImageText(objWatermarkImage, null, draw, null, strWatermarkTypeName);
                        // The newest watermark goes in at index 0, so the list is kept newest
                        // first, and the active-watermark fields below are taken from that entry.
                        listWatermarkImageText.add(0, newWatermarkImageText);

                        WatermarkImage watermarkImage_Top = listWatermarkImageText.get(0).getObjWatermarkImage();
                        objImageView = watermarkImage_Top.getWatermarkImageView();
                        objMatrix = watermarkImage_Top.getMatrix();
                        objImageViewRect = watermarkImage_Top.getImageViewRect();
                        objStart = watermarkImage_Top.getStart();
                        objSavedMatrix = watermarkImage_Top.getSavedMatrix();

                        RectF drawableRectF = new RectF(0f, 0f, result.getWidth(), result.getHeight());
                        matrix.mapRect(drawableRectF);

                        // Center the watermark on screen, halving it first when wider than the view
                        if (result.getWidth() > view.width()){
                            matrix.postScale(0.5f,0.5f,0,0);
                            matrix.postTranslate(CommonMethods.fScreenWidth / 2.0f - view.width() / 2.0f, CommonMethods.fScreenHeight / 2.0f - view.height() / 2.0f);
                        } else {
                            matrix.postTranslate(CommonMethods.fScreenWidth / 2.0f - result.getWidth() / 2.0f, CommonMethods.fScreenHeight / 2.0f - result.getHeight() / 2.0f);
                        }
                        imageView.setImageMatrix(matrix);

                        bringChildViewToFrontWithBackgroundTint(watermarkImage_Top.getWatermarkImageView());

                        // These mark the new image watermark as the selected, movable one.
                        isViewAllowToMove = true;
                        bOutOfImageSelected = false;
                        sSelectedWatermarkType = "image";

                        layoutForAddingWatermarksOnRuntime.invalidate();
                        textHashmap.get(objImageView.getId()).Transformations[10] = 0.0f;

                        // The image menu replaces the bottom bar while the new watermark is
                        // selected.
                        imageWatermarkMenu.showMenu();
                        hideBottomBarWithSlideAnimation();

                    } catch (Exception e) {
                        // Exceptions here are only logged. If one is thrown after the progress bar
                        // is hidden, the watermark may be partly set up.
                        Logger.writeExceptionLog(getClass().getSimpleName(), "addImageWatermarkOnCanvas()", "Exception inside AsyncTask", e, true);
                    }
                }
            });
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "addImageWatermarkOnCanvas()", "Exception outside AsyncTask", e, true);
        }
    }

}
