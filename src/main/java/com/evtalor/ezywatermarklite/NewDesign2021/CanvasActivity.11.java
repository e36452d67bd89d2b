package com.evtalor.ezywatermarklite.NewDesign2021;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.PermissionCheckListener;
import com.evtalor.ezywatermarklite.Utils.PermissionHandler;
import com.evtalor.ezywatermarklite.Utils.TemplateGenerator;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.WatermarkText;
import com.evtalor.ezywatermarklite.dialog.TemplateNameDialog;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.ExportOrSaveActivity;
import com.evtalor.ezywatermarklite.parcable.IntentImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WMRect;
import com.evtalor.ezywatermarklite.parcable.WatermarkParcelable;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;
import com.evtalor.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CanvasActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private Activity myContext = null;
    private RelativeLayout rlMainTextChangeTextBackground;
    private ImageView imageviewCanvas;
    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    private MenuView addWatermarkMenuBottomSheet = null;


    private TempBean oldTempBean;
    private String strCanvasImagePath = "";
    /**
     * Holds type markers such as "autograph" and "camera_library_facebook_catalog_recent".
     * Removing a marker takes only the first match.
     */
    private final ArrayList<String> watermarkTypesAdded = new ArrayList<>();
    /**
     * Index 0 is where a reselected text watermark is moved.
     */
    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    private Bitmap bitmap;
    private boolean KeyboardNotVisible = true;
    private boolean isOldTemplate = false;
    private String csTemplateName = "";
    private int nCurrentTemplateWatermarkIndex;
    private boolean isViewAllowToMove = false;

    private boolean bOutOfTextSelected = false;

    //these variable used for text view
    private boolean ObjTextSaveTextViewSizeOnce = false;
    private boolean bShadowColor = false;
    private int ObjTextTextViewTemporaryWidth;
    private int ObjTextTextViewTemporaryHeight;
    private TextView ObjText_TextView;
    private PointF ObjTextStart = new PointF();////starting points for set tex
    private LinearLayout objTextParentLayout;

    private String strVideoPath, sSavedImagePaths;
    private ProgressDialog progDailog;
    /**
     * Cleared together with the watermark lists when a template is applied.
     */
    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();

    private final List<File> templateJsonFile = new ArrayList<>();
    private EditText etMainTextChangeText;
    private String sSelectedWatermarkType = "";

    /**
     * Returns a rectangle at 0,0 where only width and height carry meaning. Version 1 templates
     * keep the old sizing rule, and every other version value takes the fit-to-canvas branch.
     */
    public Rect calculateResizeRect(int nTemplateVersion, float nImgWidth, float nImgHeight, float nEzyWidth, float nEzyHeight, boolean isFromImage)
    {
        Rect rWmRect = new Rect();

        if(nTemplateVersion == 1) // If Version 1 of Template
        {
            // Version 1 uses the full canvas width for watermarks from an image and half of it
            // otherwise, then derives the height from the image aspect ratio. Example: canvas
            // width 800, not from an image, image 1000x500 gives 400x200.
            int newWMWidth = isFromImage ? (int) nEzyWidth : ((int) nEzyWidth / 2);
            // The aspect ratio is computed in float, so a zero image height gives a height of 0
            // instead of throwing.
            int newWMHeight = (int) ((float) newWMWidth / (nImgWidth / nImgHeight));

            rWmRect.set(0, 0, newWMWidth, newWMHeight);

        }
        else // For new Version
        {

            float ratio = 1;
            float scaledImgWidth;
            float scaledImgHeight;
            // Height is checked first. The width test runs only when the height already fits, and
            // the chosen ratio is applied to both sides so the aspect is kept. Example: an image
            // of 2000x1000 on a 1000x1500 canvas gives ratio 0.5 and a rectangle of 1000x500.
            if (nImgHeight > nEzyHeight) {
                ratio = nEzyHeight / nImgHeight;
                scaledImgWidth = nImgWidth * ratio;
                scaledImgHeight = nImgHeight * ratio;
            } else if (nImgWidth > nEzyWidth) {
                ratio = nEzyWidth / nImgWidth;
                scaledImgWidth = nImgWidth * ratio;
                scaledImgHeight = nImgHeight * ratio;
            } else {
                scaledImgWidth = nImgWidth;
                scaledImgHeight = nImgHeight;
            }
            // Casting to int truncates, so sizes can come out one pixel short.
            rWmRect.set(0, 0, (int) scaledImgWidth, (int) scaledImgHeight);


        }
        return rWmRect;

    }

    /**
     * choice selects the dialog: 1 replaces an image watermark from a source, 2 replaces a text or
     * date watermark, 5 offers the pro version, 6 blocks proceeding, 7 applies a template, 8 shows
     * an error, 9 adds an autograph. Any other value still shows an empty dialog. For 1, 7, 8 and
     * 9, msg is used as a format string.
     */
    private void dialogSettings(final int choice, final String strWatermarkType, final String msg, TempBean data, String path) {
        AlertDialog.Builder ab = new AlertDialog.Builder(myContext, R.style.Theme_EzyWatermark_AlertDialogCustom);
        String alertMsg;
        String finalMsg;
        switch (choice) {
            case 1:
                alertMsg = strWatermarkType.equalsIgnoreCase("autograph") ? getString(R.string.id_signature).toLowerCase(Locale.ROOT) : getString(R.string.watermark_image_replace_lable);
                finalMsg = String.format(msg, alertMsg);
                ab.setMessage(finalMsg);

                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    if (strWatermarkType.equalsIgnoreCase("Instagram")) {
                        // Only the network sources check connectivity. When offline they show a
                        // toast and add nothing.
                        if (Common.isConnectedWithInternet(myContext)) {
                            selectWatermarkFromInstagram();
                        } else {
                            Common.showNetworkToast(getApplicationContext());
                        }
                    } else if (strWatermarkType.equalsIgnoreCase("facebook")) {
                        if (Common.isConnectedWithInternet(myContext)) {
                            selectWatermarkFromFacebook();
                        } else {
                            Common.showNetworkToast(getApplicationContext());
                        }

                    } else if (strWatermarkType.equalsIgnoreCase("Google Drive")) {
                        if (Common.isConnectedWithInternet(myContext)) {
                            openGoogleDriveToGetWatermark();
                        } else {
                            Common.showNetworkToast(getApplicationContext());
                        }

                    } else if (strWatermarkType.equalsIgnoreCase("library")) {
                        removePreviousImageWatermarksIfNeeded();
                        addWatermarkMenuBottomSheet.getWatermarkImageFromGallery();
                    } else if (strWatermarkType.equalsIgnoreCase("Camera")) {
                        String[] permissionReq = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionHandler permissionHandler = new PermissionHandler();
                        permissionHandler.permissions = permissionReq;
                        permissionHandler.shouldShowPermanentlyDeniedDialog = false;
                        // The permission handler is given a rerun of this same dialog, with the
                        // same arguments, to run on resume.
                        permissionHandler.codeToExecuteOnResume = () -> dialogSettings(choice, strWatermarkType, msg, data, path);
                        requestPermission(permissionHandler, new PermissionCheckListener() {
                            @Override
                            public void onPermissionGranted() {
                                removePreviousImageWatermarksIfNeeded();
                                addWatermarkMenuBottomSheet.startCaptureWatermarkFromCamera();
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(CanvasActivity.this, getString(R.string.ID_PERMISSION_DENIED),Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (strWatermarkType.equalsIgnoreCase("QRCode")) {
                        removePreviousImageWatermarksIfNeeded();
                        // Posted to the main looper so the QR sheet opens after this click handler
                        // returns. The type marker is recorded only when the sheet reports back.
                        new Handler(Looper.getMainLooper()).post(() -> showQRCode(state -> {
                            watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                            updateMakeQRcode();
                        }));
                    } else if (strWatermarkType.equalsIgnoreCase("autograph")) {
                        // Autograph keeps the existing image watermarks, while every other local
                        // source here removes them first.
                        addWatermarkMenuBottomSheet.openAutographSheet();
                    } else if (strWatermarkType.equalsIgnoreCase("catalog")) {
                        removePreviousImageWatermarksIfNeeded();

                        selectStickerWatermark();
                    } else if (strWatermarkType.equalsIgnoreCase("Recent")) {
                        removePreviousImageWatermarksIfNeeded();
                        watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                        addRecentWatermarkFromThumbPath(path);
                    }


                    // This runs as soon as the branch has started its work, while the camera
                    // branch's permission result arrives later.
                    dialog.dismiss();
                });
                ab.setNegativeButton(getString(R.string.NO), null);

                break;

            case 2:
                ab.setMessage(msg);
                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    // Old text and date watermarks are removed before the new one is added. A type
                    // that is neither DATE nor SIMPLE is only removed.
                    dialog.dismiss();
                    removePreviousTextAndDateWatermarks();
                    if (TextType.DATE.isEqual(strWatermarkType)) {
                        checkAndAddNewDateWatermark();
                    } else if (TextType.SIMPLE.isEqual(strWatermarkType)) {
                        checkIfNewTextWatermarkCanBeAdded();
                    }
                });
                // Declining reselects the first text watermark in the list. Its stored state is
                // copied back into the ObjText fields and it is moved to index 0.
                ab.setNegativeButton(getString(R.string.NO), (dialog, which) -> {
                    for (int i = 0; i < listWatermarkImageText.size(); i++) {
                        WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(i);

                        if (objWatermarkImageText.getObjWatermarkText() != null) {
                            WatermarkText objWatermarkText = listWatermarkImageText.get(i).getObjWatermarkText();
                            ObjTextStart = objWatermarkText.getStart();
                            ObjTextSaveTextViewSizeOnce = objWatermarkText.isbSaveTextViewSizeOnce();
                            ObjText_TextView = objWatermarkText.getObjTextView();
                            ObjTextTextViewTemporaryWidth = objWatermarkText.getiTextViewTemporaryWidth();
                            ObjTextTextViewTemporaryHeight = objWatermarkText.getiTextViewTemporaryHeight();

                            objTextParentLayout = objWatermarkText.getParentLayout();
                            bShadowColor = objWatermarkText.isbShadowColor();

                            isViewAllowToMove = true;
                            bOutOfTextSelected = false;
                            sSelectedWatermarkType = objWatermarkText.getSelectedTextType().getTextValue();
                            layoutForAddingWatermarksOnRuntime.invalidate();
                            // The list is changed inside the loop, so the break right after is
                            // required, or entries would be skipped or visited twice.
                            listWatermarkImageText.remove(i);
                            listWatermarkImageText.add(0, objWatermarkImageText);
                            break;
                        }
                    }
                    dialog.dismiss();
                });

                break;
            case 6:
                ab.setMessage(R.string.cannot_proceed_without_watermarks);
                ab.setPositiveButton(getString(R.string.OK), null);
                break;
            case 7:
                finalMsg = String.format(msg, "");
                ab.setTitle(strWatermarkType);
                ab.setMessage(finalMsg);
                // Every watermark view is removed from the canvas and all bookkeeping is cleared
                // before the template is applied, so the template starts on an empty canvas.
                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    if (listWatermarkImageText.size() > 0) {
                        for (int i = 0; i < listWatermarkImageText.size(); i++) {
                            WatermarkImageText objWatermark = listWatermarkImageText.get(i);
                            if (objWatermark.getObjWatermarkImage() != null) {
                                layoutForAddingWatermarksOnRuntime.removeView(objWatermark.getObjWatermarkImage().getWatermarkImageView());
                            }
                            if (objWatermark.getObjWatermarkText() != null) {
                                layoutForAddingWatermarksOnRuntime.removeView(objWatermark.getObjWatermarkText().getParentLayout());
                            }

                        }
                        listWatermarkImageText.clear();
                        watermarkTypesAdded.clear();
                        textHashmap.clear();
                    }
                    // The template index is reset even when there were no watermarks.
                    nCurrentTemplateWatermarkIndex = 0;
                    addWatermarkMenuBottomSheet.hideMenu();
                    applyTemplateOnCanvas(data);
                    dialog.dismiss();
                });
                ab.setNegativeButton(getString(R.string.NO), null);
                break;
            case 8:
                finalMsg = String.format(msg, "");
                ab.setTitle(getString(R.string.ERROR));
                ab.setMessage(finalMsg);
                ab.setPositiveButton(getString(R.string.OK), null);
                break;
            case 9:
                alertMsg = strWatermarkType.equalsIgnoreCase("autograph") ? getString(R.string.ID_ADD_AUTOGRAPH) : getString(R.string.watermark_replace_lable);
                finalMsg = String.format(msg, alertMsg);
                ab.setMessage(finalMsg);
                ab.setPositiveButton(getString(R.string.YES), (dialog, which) -> {
                    if (strWatermarkType.equalsIgnoreCase("autograph")) {
                        // In this build only one autograph is kept: the first matching type marker
                        // and the first autograph watermark are removed, then the marker is added
                        // back once. Outside it, the new autograph is added without removing any.
                        if (CommonMethods.isWatermarkLite(CanvasActivity.this)) {
                            for (int i = 0; i < listWatermarkImageText.size(); i++) {
                                WatermarkImageText objWatermarkImageText = listWatermarkImageText.get(i);

                                if (objWatermarkImageText.getStrWatermarkTypeName().equalsIgnoreCase("autograph")) {
                                    for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                                        if (watermarkTypesAdded.get(j).equalsIgnoreCase("autograph")) {
                                            watermarkTypesAdded.remove(j);
                                            break;
                                        }
                                    }
                                    // This expects an autograph entry to carry an image watermark.
                                    layoutForAddingWatermarksOnRuntime.removeView(objWatermarkImageText.getObjWatermarkImage().getWatermarkImageView());
                                    listWatermarkImageText.remove(i);
                                    break;
                                }
                            }
                            watermarkTypesAdded.add("autograph");
                        }

                        // Types other than autograph only dismiss the dialog.
                        addRecentWatermarkFromThumbPath(path);
                    }
                    dialog.dismiss();
                });
                ab.setNegativeButton(getString(R.string.NO), null);
                break;
            case 5:
                ab.setMessage(R.string.ID_BUY_PRO_VERSION);
                ab.setPositiveButton(R.string.ID_BUY_NOW, (dialog, which) -> {
                    if (Common.isConnectedWithInternet(myContext)) {
                        String marketpakage = "";
                        if (CommonMethods.isImageWatermarkLite(this)) {
                            marketpakage = "com.evtalor.ezywatermarkpro";
                        } else if (CommonMethods.isVideoWatermarkLite(this)) {
                            marketpakage = "com.evtalor.ezyvideowatermarkpro";
                        }
                        try {
                            // The store app is tried first. When no activity handles the market
                            // scheme, the web page is opened instead.
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + marketpakage)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + marketpakage)));
                        }
                    } else {
                        Common.showNetworkToast(getApplicationContext());
                    }
                    dialog.dismiss();
                });
                ab.setNegativeButton(R.string.ID_LATER, null);
                break;
            default:
                break;
        }
        AlertDialog ad = ab.create();
        ad.show();
    }

    public void closeSoftKeyBoard() {

        // This toggles the menu, showing it if hidden and hiding it if shown.
        if (!addWatermarkMenuBottomSheet.isShowing())
            addWatermarkMenuBottomSheet.showMenu();
        else
            addWatermarkMenuBottomSheet.hideMenu();

        rlMainTextChangeTextBackground.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isAcceptingText serves as the test for an open keyboard. Otherwise the
        // KeyboardNotVisible flag decides whether to hide it through the window's root view.
        if (imm.isAcceptingText()) {// verify if the soft keyboard is open
            hideKeyboard(etMainTextChangeText);
        } else {
            if (!KeyboardNotVisible) {
                hideKeyboard();
            }
        }
    }

    private void hideKeyboard() {
        hideKeyboard(getWindow().getDecorView());
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the given view's window token.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void adjustsoftkeyboardand_EditTextPosition() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Must be paired with removeGlobalLayoutListener, which removes only the same
        // globalLayoutListener instance that was added here.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void removeGlobalLayoutListener() {
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

    }


    private void startExportOrSaveActivity() {
        // Saving runs in the ad's completion callback, after the next ad has been asked to load.
        // If the build is neither image nor video, nothing is saved.
        getApp().showFullScreenAd(this, () -> {
            getApp().loadFullScreenAd();
            if (CommonMethods.isImageWatermark(getActivity()))
                saveImageWatermark();
            else if (CommonMethods.isVideoWatermark(getActivity()))
                saveVideoWatermark();
        });
    }

    private void saveImageWatermark() {
        WMRect rect = new WMRect();
        // The rectangle is the canvas image view's bounds relative to its parent.
        rect.left = imageviewCanvas.getLeft();
        rect.top = imageviewCanvas.getTop();
        rect.bottom = imageviewCanvas.getBottom();
        rect.right = imageviewCanvas.getRight();

        Intent intent = new Intent(this, ExportOrSaveActivity.class);
        IntentImageParcelable obj = new IntentImageParcelable();
        obj.watermarksList = getWatermarkList();
        obj.templateJsonFile = templateJsonFile;
        obj.strCanvasImagePath = strCanvasImagePath;
        obj.canvasViewRect = rect;
        obj.textHashmap = textHashmap;
        obj.isOldTemplate = isOldTemplate;
        obj.oldTempBean = oldTempBean;
        String strBasepath = ImageUtils.getTempDirectory(myContext).getAbsolutePath();
        // The file name uses the current time in milliseconds to keep names apart between saves.
        String strBaseImagePath = strBasepath + "/" + "temp_template_" + (String.valueOf(System.currentTimeMillis())) + ".png";
        ImageUtils.saveBitmapIntoFile(bitmap, strBaseImagePath, 1, 100, Bitmap.CompressFormat.PNG);
        obj.templateImageImage = strBaseImagePath;
        intent.putExtra("imageParcelable", obj);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "saveImageWatermark()", "Exception occurred", e, true);
            CommonMethods.showAlertDialog(this, null, getString(R.string.error_occured_try_again));

        }
    }

    private void saveVideoWatermark() {
        // Called before the rectangle and extras are built, so sSavedImagePaths is read after it
        // has run.
        createImageForMerging();
        WMRect rect = new WMRect();
        rect.left = imageviewCanvas.getLeft();
        rect.top = imageviewCanvas.getTop();
        rect.bottom = imageviewCanvas.getBottom();
        rect.right = imageviewCanvas.getRight();
        Intent intent = new Intent(this, ExportOrSaveActivity.class);
        intent.putExtra("videoPath", strVideoPath);
        intent.putExtra("isCanvasUpdated", true);
        intent.putExtra("videoImagePath", sSavedImagePaths);
        intent.putExtra("isImageWatermark", false);
        IntentImageParcelable obj = new IntentImageParcelable();
        obj.watermarksList = getWatermarkList();
        obj.templateJsonFile = templateJsonFile;

        obj.strCanvasImagePath = strCanvasImagePath;

        obj.canvasViewRect = rect;

        obj.textHashmap = textHashmap;
        obj.isOldTemplate = isOldTemplate;
        obj.oldTempBean = oldTempBean;
        String strBasepath = ImageUtils.getTempDirectory(myContext).getAbsolutePath();
        String strBaseImagePath = strBasepath + "/" + "temp_template_" + (String.valueOf(System.currentTimeMillis())) + ".png";
        ImageUtils.saveBitmapIntoFile(bitmap, strBaseImagePath, 1, 100, Bitmap.CompressFormat.PNG);
        obj.templateImageImage = strBaseImagePath;
        intent.putExtra("imageParcelable", obj);
        startActivity(intent);
    }

    private void showTemplateNameDialog(TemplateGenerator.TemplateGeneratorListener listener) {
        TemplateNameDialog templateNameDialog = new TemplateNameDialog(this);
        templateNameDialog.setTemplateListener(new TemplateNameDialog.TemplateNameListener() {
            @Override
            public void onSaveTemplate(String template) {
                csTemplateName = template;
                // An empty name, or one matching an existing template, is refused: an alert is
                // shown, the name is reset and the dialog stays open for another try.
                if (csTemplateName.length() < 1) {
                    CommonMethods.showAlertDialog(getActivity(), getString(R.string.id_new_template),
                            getString(R.string.id_enter_template_name));
                    csTemplateName = "";
                } else {
                    ArrayList<File> list = new ArrayList<>();
                    TemplateUtils.getAllTemplateFolders(CanvasActivity.this, list);

                    if (TemplateUtils.templateAlreadyExists(TemplateUtils.getAllTemplateNames(list, getActivity()), csTemplateName)) {
                        CommonMethods.showDialogBox(CanvasActivity.this, getString(R.string.id_template_with_same_name_exists),
                                getString(R.string.id_set_template_name));
                        csTemplateName = "";
                    } else {
                        rlMainTextChangeTextBackground.setVisibility(View.GONE);
                        templateNameDialog.dismiss();
                        // The dialog is dismissed before saving starts.
                        saveTemplate(listener);
                    }
                }
            }

            @Override
            public void onCancel() {
                rlMainTextChangeTextBackground.setVisibility(View.GONE);
                templateNameDialog.dismiss();
            }
        });

        templateNameDialog.show();
        CommonMethods.showKeyboardforDialog(templateNameDialog);
    }

    private void saveTemplate(TemplateGenerator.TemplateGeneratorListener listener) {
        // The progress dialog is shown before generation starts, and the listener receives the
        // result.
        progDailog.setMessage(getString(R.string.GEN_IMAGE));
        progDailog.show();
        // Uses csTemplateName as set by the name dialog.
        ArrayList<WatermarkParcelable> mainList = getWatermarkList();
        TemplateGenerator templateGenerator = new TemplateGenerator(this, csTemplateName, oldTempBean, bitmap, isOldTemplate, textHashmap, mainList);
        templateGenerator.setListener(listener);
        templateGenerator.saveTemplate();
    }
}
