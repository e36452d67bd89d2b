package com.evtalor.ezywatermarklite.NewDesign2021;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.ImageWatermarkMenu;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.TextWatermarkMenu;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.WatermarkText;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.GoogleDriveImagesActivity;
import com.evtalor.ezywatermarklite.socialmedia.instagram.InstagramActivity;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Canvas screen for adding text, date, image, sticker, template and QR watermarks; one text
 * watermark at a time is the selected one.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private Activity myContext = null;

    /**
     * Attributes used in adding text/image/stickers watermark
     */
    private MenuView addWatermarkMenuBottomSheet = null;
    private ImageWatermarkMenu imageWatermarkMenu = null;
    private TextWatermarkMenu textWatermarkMenu = null;

    /**
     * Type names used by the Lite limits on how many watermarks of each kind may exist.
     */
    private final ArrayList<String> watermarkTypesAdded = new ArrayList<>();
    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    private boolean QRCODE_ACTIVE = false;

    private RelativeLayout.LayoutParams params = null;
    /**
     * Serves as both the view id and the textHashmap key for each text watermark.
     */
    private int iIDForWatermarks = 0;
    private String optionSelectedForLoggingPurpose = "";

    private boolean isNewTextWatermarkAdded = false;
    private boolean isOldTemplate = false;
    private boolean isViewAllowToMove = false;
    private boolean bOutOfTextSelected = false;
    private boolean ObjTextSaveTextViewSizeOnce = false;
    private boolean bShadowColor = false;
    private boolean bIsTextviewAddedonScreen = false;

    private int ObjTextTextViewTemporaryWidth;
    private int ObjTextTextViewTemporaryHeight;

    private float fTextviewRatioShadowHieght;
    private float fTextviewShadowRadius;

    private PointF ObjTextStart = new PointF();

    private String sSelectedWatermarkType = "";
    private TemplateData templateData;
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();

    private Rect currentImage;
    private int nCurrentTemplateWatermarkIndex;

    private TextView ObjText_TextView;
    private LinearLayout objTextParentLayout;
    private LinearLayout parentLayout;
    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    private TextView objTextView;
    private EditText etMainTextChangeText;
    private RelativeLayout rlMainTextChangeTextBackground;

    interface OnEnterPressedListener {
        void onEnterPressed(String text);
    }

    private void addTextViewOnCanvasImage(TextType watermarkType, String textToAdd, String textFontType, String textFontPath, int textColorCode, int shadowColorCode, boolean enableShadow, float textSize, float textPosX, float textPosY) {
        try {
            addWatermarkMenuBottomSheet.hideMenu();

            parentLayout = new LinearLayout(this);
            parentLayout.setId(R.id.addTextParentLayout);
            LinearLayout.LayoutParams params43 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            parentLayout.setLayoutParams(params43);
            layoutForAddingWatermarksOnRuntime.addView(parentLayout);

            // Empty text falls back to the default watermark string, which also covers an empty
            // saved default.
            String formattedString = textToAdd.isEmpty() ? getString(R.string.watermark) : textToAdd;

            objTextView = new TextView(CanvasActivity.this);
            templateData = new TemplateData("TXT");
            objTextView.setText(formattedString);

            LinearLayout.LayoutParams params31 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params31.setMargins(0, 0, 0, 0);
            objTextView.setGravity(Gravity.FILL);

            // The entry is stored under the current counter value before setId below increments
            // it, so this key always equals the new view's id; later lookups through
            // ObjText_TextView.getId() depend on that match.
            textHashmap.put(iIDForWatermarks, templateData);
            // A color code of 0 counts as unset and falls back to the default color, so fully
            // transparent black cannot be kept.
            int textColor = textColorCode != 0 ? textColorCode : ContextCompat.getColor(this, R.color.watermark_text_color);
            objTextView.setTextColor(textColor);
            textHashmap.get(iIDForWatermarks).ColorText = textColor;

            //get font
            if (!textFontType.isEmpty()) {
                try {
                    Typeface tf = null;
                    if (textFontType.equalsIgnoreCase("System"))
                        tf = Typeface.createFromFile(textFontPath);
                    if (textFontType.equalsIgnoreCase("Custom"))
                        tf = Typeface.createFromAsset(getAssets(), textFontPath);
                    objTextView.setTypeface(tf);
                    textHashmap.get(iIDForWatermarks).fontPath = textFontPath;
                } catch (Exception e) {
                    Logger.debugLog("Font file was not found at " + textFontPath + ". Resetting it to default font.");
                }
            }
            //shadow color
            textHashmap.get(iIDForWatermarks).shadowColor = shadowColorCode;
            // Post-increment gives this view the key used above and leaves a fresh id for the next
            // watermark.
            objTextView.setId(iIDForWatermarks++);
            objTextView.setPadding(5, 5, 5, 5);
            objTextView.setMaxLines(1);
            objTextView.setSingleLine(true);
            parentLayout.addView(objTextView, params31);
            Logger.writeSummaryLog(this.getClass().getSimpleName(), "addTextViewOnCanvasImage()", optionSelectedForLoggingPurpose, true);
            Logger.errorLog("ezyWM", "MainActivity:Text Watermark Added", true);

            //Checking if the points are within screen bounds
            if (areGivenPointsOutsideOfScreen(textPosX, textPosY)) {
                // The fallback is a third of the container width and half its height, e.g.
                // 1080x1920 gives (360, 960).
                textPosX = layoutForAddingWatermarksOnRuntime.getWidth() / 3f;
                textPosY = layoutForAddingWatermarksOnRuntime.getHeight() / 2f;
            }

            // isNewTextWatermarkAdded is set only at the end of this method, so just the second
            // and later text watermarks are moved 20px up, and only in the Pro image edition.
            if (isNewTextWatermarkAdded && CommonMethods.isImageWatermarkPro(this)) {
                textPosY = textPosY - 20f;
            }

            objTextView.setX(textPosX);
            objTextView.setY(textPosY);
            Logger.errorLog("ezyWM", "MainActivity:TextPosX=" + textPosX + " TextPosY=" + textPosY, true);

            parentLayout.setOnTouchListener(watermarkViewTouchListener);
            bIsTextviewAddedonScreen = true;
            showViewAsSelected(objTextView, true);

            // New watermarks go to the head of the list, so get(0) right below and elsewhere
            // refers to the newest one.
            listWatermarkImageText.add(0, new WatermarkImageText(null, new WatermarkText(new PointF(0, 0), false, objTextView, 0, 0, parentLayout, "", false), null, new PointF(objTextView.getX(), objTextView.getY()), watermarkType.getTextValue()));

            // get objects of current watermark id
            WatermarkText objWaterMarkTemp = listWatermarkImageText.get(0).getObjWatermarkText();
            PointF ObjTextStartTemp = objWaterMarkTemp.getStart();
            boolean ObjTextSaveTextViewSizeOnceTemp = objWaterMarkTemp.isbSaveTextViewSizeOnce();
            TextView ObjText_TextViewTemp = objWaterMarkTemp.getObjTextView();
            int ObjTextViewTemporaryWidthTemp = objWaterMarkTemp.getiTextViewTemporaryWidth();
            int ObjTextViewTemporaryHeightTemp = objWaterMarkTemp.getiTextViewTemporaryHeight();
            LinearLayout objTextParentLayoutTemp = objWaterMarkTemp.getParentLayout();

            // set text objects just like old
            ObjTextStart = ObjTextStartTemp;
            ObjTextSaveTextViewSizeOnce = ObjTextSaveTextViewSizeOnceTemp;
            ObjText_TextView = ObjText_TextViewTemp;
            ObjTextTextViewTemporaryWidth = ObjTextViewTemporaryWidthTemp;
            ObjTextTextViewTemporaryHeight = ObjTextViewTemporaryHeightTemp;
            objTextParentLayout = objTextParentLayoutTemp;
            bShadowColor = enableShadow;

            // Raises the newest watermark above the others.
            bringChildViewToFrontWithBackgroundTint(objWaterMarkTemp.getParentLayout());

            objTextParentLayout.bringChildToFront(objWaterMarkTemp.getObjTextView());

            if (!isOldTemplate) {
                textWatermarkMenu.showMenu(objWaterMarkTemp.getSelectedTextType());
                imageWatermarkMenu.hideMenu();
                hideBottomBarWithSlideAnimation();
            } else {
                textWatermarkMenu.hideMenu();
            }

            isViewAllowToMove = true;
            bOutOfTextSelected = false;
            sSelectedWatermarkType = objWaterMarkTemp.getSelectedTextType().getTextValue();

            layoutForAddingWatermarksOnRuntime.invalidate();

            // This overwrites the text size with the old shadow ratio, so it must run before the
            // real size is applied below.
            addShadowLayerToTextviewText(shadowColorCode);

            // Too small or missing sizes fall back to the default size
            if (textSize == 0f || textSize < 40f) {
                textSize = 80f;
                switch (watermarkType) {
                    case SIMPLE:
                        Settings.get().setTextSize(textSize);
                        break;
                    case DATE:
                        Settings.get().setDateSize(textSize);
                        break;
                }
            }
            // Sizes are raw pixels, so getTextSize() later returns this same value.
            objTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            templateData.textSize = textSize;

            // Runs after the size is set because the shadow ratio is derived from the current text
            // size.
            applyTextShadow(bShadowColor, shadowColorCode);

            currentImage = new Rect();
            ObjText_TextView.getHitRect(currentImage);

            isNewTextWatermarkAdded = true;
            addWatermarkMenuBottomSheet.hideMenu();

            setTextWatermarkParams();

            QRCODE_ACTIVE = false;

            rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);

            String tempTextStore = ObjText_TextView != null && ObjText_TextView.getText() != null ? ObjText_TextView.getText().toString().trim() : "";
            // The callback ignores the entered string and rereads the edit box itself.
            showKey_edittextChange(tempTextStore, getString(R.string.empty_textboxMSG), InputType.TYPE_CLASS_TEXT, s -> updateTextViewWithNewText(watermarkType == TextType.SIMPLE));
            if (watermarkType == TextType.SIMPLE) {
                showKeyboard();
            }
        } catch (Exception e) {
            Logger.writeExceptionLog(this.getClass().getSimpleName(), "addTextViewOnCanvasImage()", "Exception", e, true);
        }
    }

    /**
     * Fills the overlay edit box with the current text, places the cursor at the end and installs
     * the Enter handler.
     */
    private void showKey_edittextChange(String sTempString, String emptyTxtMsg, int InputsType, OnEnterPressedListener listener) {
        etMainTextChangeText.setText(sTempString);
        etMainTextChangeText.setInputType(InputsType);

        etMainTextChangeText.setHint(emptyTxtMsg);
        etMainTextChangeText.setSelection(etMainTextChangeText.length());
        rlMainTextChangeTextBackground.bringToFront();
        onEnterPressedListener = listener;

        // The listener reads the field at key time, so a later call replaces the handler for the
        // same edit box.
        etMainTextChangeText.setOnKeyListener((view, keyCode, event) -> onEditorActionClicked(keyCode, onEnterPressedListener));

        rlMainTextChangeTextBackground.setVisibility(View.VISIBLE);
        rlMainTextChangeTextBackground.bringToFront();
    }

    private OnEnterPressedListener onEnterPressedListener;

    /**
     * Enter always hides the box and the keyboard. The callback runs and the key is consumed only
     * when the trimmed text is non-empty; otherwise false lets the key pass on.
     */
    private boolean onEditorActionClicked(int keyCode, OnEnterPressedListener onEnterPressedListener) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                hideKeyboard();
                rlMainTextChangeTextBackground.setVisibility(View.GONE);
                String currentText = etMainTextChangeText.getText().toString().trim();
                if (currentText.length() > 0) {
                    if (onEnterPressedListener != null) {
                        onEnterPressedListener.onEnterPressed(currentText);
                    }
                    return true;
                }
        }
        return false;
    }

    /**
     * A radius of 1 when enabled and 0 when disabled, always with a fixed 3px offset. The flag is
     * then mirrored into the matching list entry and template data for the selected view only.
     */
    private void applyTextShadow(boolean flag, Integer shadowColor) {
        bShadowColor = flag;
        textHashmap.get(ObjText_TextView.getId()).shadowColor = shadowColor;

        // The ratio scales with text size, e.g. 80px * 0.0268 = 2.144.
        fTextviewRatioShadowHieght = (ObjText_TextView.getTextSize() * 0.0268f);

        if (bShadowColor) {
            fTextviewShadowRadius = 1f;
        } else {
            fTextviewShadowRadius = 0f;
        }

        ObjText_TextView.setShadowLayer(fTextviewShadowRadius, 3f, 3f, shadowColor);

        for (int i = 0; i < listWatermarkImageText.size(); i++) {
            WatermarkText watermarkText = listWatermarkImageText.get(i).getObjWatermarkText();
            // Entries without a text watermark, such as images, are skipped; ids are unique, so
            // the loop stops at the first match.
            if (watermarkText != null && ObjText_TextView.getId() == watermarkText.getObjTextView().getId()) {
                listWatermarkImageText.get(i).getObjWatermarkText().setbShadowColor(bShadowColor);
                textHashmap.get(ObjText_TextView.getId()).shadow = bShadowColor;
                break;
            }
        }
    }

    private void addShadowLayerToTextviewText(int nColorCode) {
        ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextviewRatioShadowHieght);
        fTextviewRatioShadowHieght = (ObjText_TextView.getTextSize() * 0.0268f);

        if (bShadowColor) {
            fTextviewShadowRadius = 1f;
        } else {
            fTextviewShadowRadius = 0f;
        }
        ObjText_TextView.setShadowLayer(fTextviewShadowRadius, 3f, 3f, nColorCode);
    }

    /**
     * The check is against the display size, not the canvas size. The bounds are exclusive, so x
     * equal to the screen width counts as outside.
     */
    private boolean areGivenPointsOutsideOfScreen(float textPosX, float textPosY) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return textPosX < 0 || textPosY < 0 || textPosX >= screenWidth || textPosY >= screenHeight;
    }

    /**
     * The cast holds because the text view always sits in a LinearLayout. This also syncs the
     * stored template size with the view's current pixel size.
     */
    private void setTextWatermarkParams() {
        if (ObjText_TextView == null) return;

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ObjText_TextView.getLayoutParams();

        params1.width = -5;
        params1.height = -5;
        ObjText_TextView.setLayoutParams(params1);
        textHashmap.get(ObjText_TextView.getId()).textSize = ObjText_TextView.getTextSize();
    }

    /**
     * Empty text is still set on the view but is never saved. Only simple text is saved as the
     * default that the next text watermark starts with.
     */
    private void updateTextViewWithNewText(boolean isSimpleText) {
        if (ObjText_TextView == null) return;

        rlMainTextChangeTextBackground.setVisibility(View.GONE);
        hideKeyboard();

        setTextWatermarkParams();

        String strTextToSet = etMainTextChangeText.getText().toString().trim();
        ObjText_TextView.setText(strTextToSet);
        if (!strTextToSet.isEmpty() && isSimpleText) {
            Settings.get().setSavedText(strTextToSet);
        }
    }

    /**
     * The Lite edition allows one text-type watermark, either simple or date. A second attempt
     * opens the replace dialog instead.
     */
    private void checkAndAddNewDateWatermark() {
        addWatermarkMenuBottomSheet.hideMenu();
        QRCODE_ACTIVE = false;
        if (CommonMethods.isWatermarkLite(this)) {
            if (watermarkTypesAdded.contains(TextType.SIMPLE.getTextValue()) || watermarkTypesAdded.contains(TextType.DATE.getTextValue())) {
                dialogSettings(2, TextType.DATE.getTextValue(), getString(R.string.WMARK_REPLACEText), null, "");
                return;
            }
        }
        optionSelectedForLoggingPurpose = "Date added";
        addWatermarkMenuBottomSheet.showAddDateWatermarkBottomSheet((v, id) -> {
            // The date type is recorded only once the user picks a value in the sheet, while
            // simple text is recorded right away.
            watermarkTypesAdded.add(TextType.DATE.getTextValue());
            addTextViewOnCanvasImage(TextType.DATE, v, Settings.get().getSaveDateFontType(), Settings.get().getSaveDateFont(), Settings.get().getDateColor(), Settings.get().getDateShadowColor(), Settings.get().isDateShadowEnabled(), Settings.get().getDateSize(), Settings.get().getDatePositionX(), Settings.get().getDatePositionY());
        });
    }

    private void checkIfNewTextWatermarkCanBeAdded() {
        addWatermarkMenuBottomSheet.hideMenu();
        QRCODE_ACTIVE = false;
        if (CommonMethods.isWatermarkLite(this)) {
            if (watermarkTypesAdded.contains(TextType.SIMPLE.getTextValue()) || watermarkTypesAdded.contains(TextType.DATE.getTextValue())) {
                dialogSettings(2, TextType.SIMPLE.getTextValue(), getString(R.string.WMARK_REPLACEText), null, "");
                return;
            }
        }
        optionSelectedForLoggingPurpose = "Text added";
        watermarkTypesAdded.add(TextType.SIMPLE.getTextValue());
        addTextViewOnCanvasImage(TextType.SIMPLE, Settings.get().getSavedText(), Settings.get().getSaveTextFontType(), Settings.get().getSaveTextFont(), Settings.get().getTextColor(), Settings.get().getShadowTextColor(), Settings.get().getShadowEnabled(), Settings.get().getTextSize(), Settings.get().getTextPositionX(), Settings.get().getTextPositionY());
    }

    /**
     * Every image source is recorded under this one combined key, so any image counts as the
     * single allowed image.
     */
    private boolean checkIfImageWatermarkIsAlreadyAdded() {
        return watermarkTypesAdded.contains("camera_library_facebook_catalog_recent");
    }


    /*STICKERS*/
    private void checkIfNewStickerWatermarkCanBeAdded() {
        // With nothing left on the canvas, stale type entries are cleared so they cannot block a
        // new watermark.
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        // Pro has no sticker limit.
        if (CommonMethods.isWatermarkPro(this)) {
            selectStickerWatermark();
        } else {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "catalog", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                selectStickerWatermark();
            }
        }
    }

    /*INSTAGRAM*/
    private void checkIfNewInstagramWatermarkCanBeAdded() {
        if (!Common.isConnectedWithInternet(this)) {
            Common.showNetworkToast(getApplicationContext());
            return;
        }

        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        // Only the Lite image and video editions are limited to one image watermark.
        if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isVideoWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "Instagram", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                if (Common.isConnectedWithInternet(myContext)) {
                    selectWatermarkFromInstagram();
                } else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        } else {
            if (Common.isConnectedWithInternet(myContext)) {
                selectWatermarkFromInstagram();
            } else {
                Common.showNetworkToast(getApplicationContext());
            }
        }
    }

    private void selectWatermarkFromInstagram() {
        Intent i = new Intent(myContext, InstagramActivity.class);
        i.putExtra("ImageType", 2);
        i.putExtra("from", "main");
        // The result arrives in onActivityResult under request code 330.
        startActivityForResult(i, 330);
        optionSelectedForLoggingPurpose = "Image added from Instagram";
    }


    /*FACEBOOK*/
    private void checkIfNewFacebookWatermarkCanBeAdded() {
        if (!Common.isConnectedWithInternet(myContext)) {
            Common.showNetworkToast(getApplicationContext());
            return;
        }
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isVideoWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "facebook", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                if (Common.isConnectedWithInternet(myContext)) {
                    selectWatermarkFromFacebook();
                } else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        } else {
            if (Common.isConnectedWithInternet(myContext)) {
                selectWatermarkFromFacebook();
            } else {
                Common.showNetworkToast(getApplicationContext());
            }
        }
    }

    /*GOOGLE DRIVE*/
    private void checkIfNewGoogleDriveWatermarkCanBeAdded() {
        if (!Common.isConnectedWithInternet(this)) {
            Common.showNetworkToast(getApplicationContext());
            return;
        }
        if (listWatermarkImageText.size() == 0) {
            watermarkTypesAdded.clear();
        }
        if (CommonMethods.isImageWatermarkLite(this) || CommonMethods.isVideoWatermarkLite(this)) {
            if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(1, "Google Drive", getString(R.string.WMARK_REPLACE), null, "");
            } else {
                if (Common.isConnectedWithInternet(myContext)) {
                    openGoogleDriveToGetWatermark();
                } else {
                    Common.showNetworkToast(getApplicationContext());
                }
            }
        } else {
            if (Common.isConnectedWithInternet(myContext)) {
                openGoogleDriveToGetWatermark();
            } else {
                Common.showNetworkToast(getApplicationContext());
            }
        }
    }

    private void openGoogleDriveToGetWatermark() {
        Intent i = new Intent(this, GoogleDriveImagesActivity.class);
        i.putExtra("OPEN_FOR_IMAGES", true);
        // The result arrives in onActivityResult under request code 29814.
        startActivityForResult(i, 29814);
        optionSelectedForLoggingPurpose = "Image added from Google Drive";
    }

    /*TEMPLATES*/
    private void checkAndApplyTemplateFromMenu(int nPosition, TempBean tempBean) {
        // Lite may apply only the first template; other positions show the upgrade dialog.
        if (CommonMethods.isWatermarkLite(this) && nPosition > 0) {
            dialogSettings(5, "Templates", null, null, "");
        } else {
            // A template is applied directly only to an empty canvas; otherwise the replace dialog
            // is shown with the chosen template.
            if (listWatermarkImageText.size() > 0) {
                dialogSettings(7, "Templates", getString(R.string.WMARK_REPLACE), tempBean, "");
                return;
            } else if (checkIfImageWatermarkIsAlreadyAdded()) {
                dialogSettings(7, "Templates", getString(R.string.WMARK_REPLACETemplate), tempBean, "");
                return;
            }
            optionSelectedForLoggingPurpose = "Template applied";
            addWatermarkMenuBottomSheet.hideMenu();
            // Template watermarks are applied from the first index.
            nCurrentTemplateWatermarkIndex = 0;
            applyTemplateOnCanvas(tempBean);
            Settings.get().setLastTemplatePathForAttachment(tempBean.path);
        }
    }

    /*RECENT*/
    private void checkAndAddWatermarkFromRecents(int nPosition, final String csThumbPath) {
        // Lite may use only the first recent item.
        if (CommonMethods.isWatermarkLite(this) && nPosition > 0) {
            dialogSettings(5, "Recent", getString(R.string.WMARK_REPLACE), null, "");
        } else {
            showProgressBar();
            File fPath = new File(csThumbPath);
            if (fPath.exists()) {
                // Refreshes the thumbnail file's modification time before it is used.
                fPath.setLastModified(System.currentTimeMillis());
            }
            if (isRecentWatermarkAllowed()) {
                addRecentWatermarkFromThumbPath(csThumbPath);
            } else {
                hideProgressBar();
                dialogSettings(1, "Recent", getString(R.string.WMARK_REPLACE), null, csThumbPath);
            }
        }
    }

    /*QRCODE*/
    private boolean checkIfNewQrCodeWatermarkCanBeAdded() {
        if (CommonMethods.isWatermarkLite(this)) {
            return !checkIfImageWatermarkIsAlreadyAdded();
        }
        return true;
    }

}
