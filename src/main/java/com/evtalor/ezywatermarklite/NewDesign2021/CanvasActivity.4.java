package com.evtalor.ezywatermarklite.NewDesign2021;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Views.MenuView;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.ImageProcess;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.imgcodecs.Imgcodecs;

public class CanvasActivity extends BaseActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {


    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    private RelativeLayout.LayoutParams params = null;

    private Activity myContext = null;

    private MenuView addWatermarkMenuBottomSheet = null;
    private View backgroundTintView;

    private String strCanvasImagePath = "", strLogoImagePath = "";
    private ImageView imageviewCanvas;
    private Rect mainCanvas;
    private Bitmap bitmapa;
    private ProgressDialog progDailog;


    private boolean isTemplate = false, isOldTemplate = false;
    private String csTemplateName = "", templateFolderPath = "";
    private String strWatermarkTypeName = "";
    private int nCurrentTemplateWatermarkIndex;
    private View btnAddWatermarkMenu;
    private JSONArray currentTemplateWatermarksJsonArray = new JSONArray();
    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    /* Variables for canvas Sizing */
    private float ratioWidth, ratioHeight, windowWidth,
            windowHeight, imageWidth, imageHeight, newCanvasWidth = 0, newCanvasHeight = 0, canvasHeight = 0, canvasWidth = 0;

    private TempBean oldTempBean;

    private final ArrayList<String> watermarkTypesAdded = new ArrayList<>();


    private void addCanvasImageToView(final Intent intent) {

        Logger.errorLog("ezyWM", "MainActivity:Adding Background Image On Canvas: addCanvasImageToView()", true);
        Runnable addCameraImage = () -> {
            hideProgressBar();
            btnAddWatermarkMenu.setEnabled(true);
            // Only a non-template canvas needs a bitmap. Templates continue with a null bitmap and
            // the screen-sized canvas set on the failure path.
            if (!isTemplate && bitmapa == null) {
                CommonMethods.showAlertDialog(getActivity(), null, getString(R.string.ID_IMAGE_NOT_LOADED), false, v ->
                        finish());
            } else {
                imageviewCanvas = new ImageView(myContext);
                imageviewCanvas.setId(R.id.imageViewCanvas);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageviewCanvas.setLayoutParams(params);
                // The MATCH_PARENT params are replaced by the computed canvas size. With FIT_XY,
                // the bitmap then fills a box that already has its aspect ratio.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageviewCanvas.getLayoutParams();
                layoutParams.width = (int) newCanvasWidth;
                layoutParams.height = (int) newCanvasHeight;
                Logger.errorLog("ezyWM", "MainActivity:isTemplate = " + isTemplate, true);
                imageviewCanvas.setScaleType(ImageView.ScaleType.FIT_XY);
                imageviewCanvas.setLayoutParams(layoutParams);
                imageviewCanvas.setImageBitmap(bitmapa);
                layoutForAddingWatermarksOnRuntime.addView(imageviewCanvas);
                mainCanvas = new Rect();
                imageviewCanvas.getHitRect(mainCanvas);
                imageviewCanvas.setOnClickListener(v -> {
                    if (addWatermarkMenuBottomSheet.isShowing()) {
                        addWatermarkMenuBottomSheet.hideMenu();
                    } else {
                        addWatermarkMenuBottomSheet.showMenu();
                    }
                });
                Logger.errorLog("ezyWM", "MainActivity:Background Image Added On Canvas", true);
                if (isTemplate) {
                    if (isOldTemplate) {
                        TempBean tempBean = (TempBean) intent.getSerializableExtra("TempBean");
                        if (tempBean != null) {
                            oldTempBean = tempBean;
                            Logger.errorLog("ezyWM", "MainActivity:Loading Template", true);
                            csTemplateName = tempBean.name;
                            nCurrentTemplateWatermarkIndex = 0;
                            applyTemplateOnCanvas(tempBean);
                        } else {
                            Logger.errorLog("ezyWM", "MainActivity:Prepare Canvas For New Template", true);
                            csTemplateName = "";
                        }
                    } else {
                        Logger.errorLog("ezyWM", "MainActivity:Prepare Canvas For New Template", true);
                        csTemplateName = "";
                    }
                }
                // Added after the canvas image so the tint sits above it. It starts hidden.
                addBackgroundTintView();
            }
        };
        // With no image path, the canvas takes the screen size and the UI step runs synchronously
        // on the calling thread, with no progress bar.
        if (strCanvasImagePath != null && !strCanvasImagePath.isEmpty()) {
            showProgressBar();
            btnAddWatermarkMenu.setEnabled(false);
            // Decoding runs off the UI thread and every view change is posted back through
            // runOnUiThread. The menu button stays disabled until addCameraImage re-enables it.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                if (bitmapa == null) {
                    bitmapa = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(getActivity(), strCanvasImagePath);
                }
                // On a failed decode the canvas falls back to screen size, and addCameraImage
                // shows the not-loaded alert, which finishes the activity.
                if (bitmapa == null) {
                    canvasWidth = CommonMethods.getScreenWidth(this);
                    canvasHeight = CommonMethods.getScreenHeight(this);
                    runOnUiThread(addCameraImage);
                    return;
                }
                imageWidth = bitmapa.getWidth();
                imageHeight = bitmapa.getHeight();

                windowWidth = CommonMethods.fScreenWidth;
                windowHeight = CommonMethods.fScreenHeight;
                ratioWidth = windowWidth / imageWidth;
                ratioHeight = windowHeight / imageHeight;
                // The sizing below keeps the computed height ratio even if the field is changed for old templates
                float heightRatio = ratioHeight;

                //Change Canvas sizing
                if (isTemplate) {
                    if (isOldTemplate) {
                        newCanvasWidth = windowWidth;
                        ratioHeight = windowHeight;
                    } else {
                        newCanvasWidth = imageWidth * ratioWidth;
                    }
                } else {
                    newCanvasWidth = imageWidth * ratioWidth;
                }
                Logger.errorLog("ezyWM", "MainActivity:Background Image Info:ImageWidth=" + imageWidth + " ImageHeight=" + imageHeight, true);
                //Scale landscape images by the width ratio and portrait images by the height ratio
                if (imageWidth >= imageHeight) {
                    newCanvasHeight = imageHeight * ratioWidth;
                    newCanvasWidth = imageWidth * ratioWidth;
                } else {
                    newCanvasHeight = imageHeight * heightRatio;
                    newCanvasWidth = imageWidth * heightRatio;
                }
                // Width is checked first and the branches are exclusive, so at most one shrink is
                // applied. The shrink keeps the aspect ratio because both sides use the same
                // factor.
                if (newCanvasWidth > windowWidth) {
                    float multi_factor = windowWidth / newCanvasWidth;
                    newCanvasHeight *= multi_factor;
                    newCanvasWidth *= multi_factor;
                } else if (newCanvasHeight > windowHeight) {
                    float multi_factor = windowHeight / newCanvasHeight;
                    newCanvasHeight *= multi_factor;
                    newCanvasWidth *= multi_factor;
                }
                canvasWidth = newCanvasWidth;
                canvasHeight = newCanvasHeight;
                runOnUiThread(addCameraImage);
            });
        } else {

            canvasWidth = CommonMethods.getScreenWidth(this);
            canvasHeight = CommonMethods.getScreenHeight(this);

            addCameraImage.run();
        }
    }

    private void addBackgroundTintView() {
        backgroundTintView = new View(this);
        backgroundTintView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundTintView.setBackgroundColor(Color.parseColor("#99000000"));
        hideBackgroundTint();
        layoutForAddingWatermarksOnRuntime.addView(backgroundTintView);
    }


    private void bringChildViewToFrontWithBackgroundTint(final View view) {
        // The order matters. The tint goes to the front first, and then the view goes above it, so
        // only that view stays untinted.
        layoutForAddingWatermarksOnRuntime.bringChildToFront(backgroundTintView);
        layoutForAddingWatermarksOnRuntime.bringChildToFront(view);
    }


    public void rotateCameraImage(final String imgpath, String filepath, boolean iscanvas) {
        File targetFile;
        String extension;
        extension = FilenameUtils.getExtension(imgpath);
        // For a canvas, filepath is a folder and the copy is named "Canvas" plus the source
        // extension. Otherwise filepath is the full target file.
        if (iscanvas)
            targetFile = new File(filepath, "Canvas." + extension);
        else
            targetFile = new File(filepath);
        // If the image at imgpath cannot be read and given an alpha channel, the activity finishes
        // without copying.
        if (ImageProcess.addAlphaChannel(Imgcodecs.imread(imgpath)) == null) {
            finish();
            return;
        }
        try {
            // The copy source is the current strCanvasImagePath. The path is switched to the copy
            // only when the copy succeeds and stays unchanged after an IOException.
            CommonMethods.copyFile(new File(strCanvasImagePath), targetFile);
            strCanvasImagePath = targetFile.getAbsolutePath();
        } catch (IOException e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "rotateCameraImage()", "IOException", e, true);
        }
    }

    private void applyTemplateOnCanvas(final TempBean objTempBean) {
        // template.json holds the watermark list under "info" and the asset folder under
        // "folderpath". On a JSONException, the dialog is never shown and no watermark is added.
        File jsonpath = new File(objTempBean.path + "/template.json");
        String str_json = TemplateUtils.readJSONTemplate(jsonpath);
        try {
            JSONObject jsonObject = new JSONObject(str_json);
            currentTemplateWatermarksJsonArray = jsonObject.getJSONArray("info");
            templateFolderPath = jsonObject.getString("folderpath");
            progDailog.setMessage(myContext.getString(R.string.LOAD) + " " + myContext.getString(R.string.ID_TEMPLATE));
            progDailog.show();
            addCurrentWatermarkOnTemplate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles only the entry at nCurrentTemplateWatermarkIndex and does not advance the index. The
     * loading dialog is dismissed only when the index reaches the array length, and an empty
     * "info" array dismisses it at once.
     */
    private void addCurrentWatermarkOnTemplate() {
        if (nCurrentTemplateWatermarkIndex >= currentTemplateWatermarksJsonArray.length()) {
            progDailog.dismiss();
            return;
        }
        try {
            boolean ifExit = false;
            JSONObject jsonObject = currentTemplateWatermarksJsonArray.getJSONObject(nCurrentTemplateWatermarkIndex);
            String watermarkType = jsonObject.getString("type");
            // A "TXT" type is read as simple text.
            if (watermarkType.equalsIgnoreCase("TXT"))
                watermarkType = TextType.SIMPLE.getTextValue();
            if (TextType.SIMPLE.isEqual(watermarkType) || TextType.DATE.isEqual(watermarkType)) {
                // In the lite build, only one text watermark, simple or date, is taken from a
                // template. Later text entries are skipped without notice.
                if (CommonMethods.isWatermarkLite(this)) {
                    for (int i = 0; i < watermarkTypesAdded.size(); i++) {
                        String strWatermarkType = watermarkTypesAdded.get(i);
                        if (TextType.SIMPLE.isEqual(strWatermarkType) || TextType.DATE.isEqual(strWatermarkType)) {
                            ifExit = true;
                            break;
                        }
                    }
                    if (!ifExit) {
                        watermarkTypesAdded.add(watermarkType);
                        addTextOnTemplate(jsonObject);
                    }
                } else {
                    addTextOnTemplate(jsonObject);
                }
            } else {
                addImageOnTemplate(jsonObject, templateFolderPath);
            }
        } catch (JSONException e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "addCurrentWatermarkOnTemplate()", "Exception", e, true);
        }
    }

    private void addImageOnTemplate(final JSONObject jsonObject, String folderPAth) throws JSONException {
        File file = new File(folderPAth);
        // A missing template folder skips the entry silently. A missing image file inside it shows
        // a toast instead.
        if (!file.exists()) {
            return;
        }
        String viewName = jsonObject.getString("view_name");
        String watermarkType = jsonObject.getString("imgwatermarktype");
        float opacity = Float.parseFloat(jsonObject.getString("opacity"));
        // An opacity of 0 is treated as fully opaque.
        if (opacity == 0)
            opacity = 1;
        File img = new File(folderPAth + "/" + viewName);
        //check for template version
        int template_version = 0;
        // Entries without a version key are read as version 0.
        if (jsonObject.has("view_template_version"))
            template_version = jsonObject.getInt("view_template_version");

        if (img.exists()) {
            strLogoImagePath = folderPAth + "/" + viewName;
            // getString returns numeric JSON values as text, so entries may be stored either as
            // numbers or as numeric strings.
            JSONArray matrixArray = jsonObject.getJSONArray("matrix");
            float[] matrix = new float[matrixArray.length()];
            for (int i = 0; i < matrixArray.length(); i++) {
                matrix[i] = Float.parseFloat(matrixArray.getString(i));
            }
            JSONArray rect_scaleArray = jsonObject.getJSONArray("rect_scale");
            float[] rect_scale = new float[rect_scaleArray.length()];
            for (int i = 0; i < rect_scaleArray.length(); i++) {
                rect_scale[i] = Float.parseFloat(rect_scaleArray.getString(i));
            }
            JSONArray pointXYArray = jsonObject.getJSONArray("pointxy");
            float[] pointXY = new float[pointXYArray.length()];
            for (int i = 0; i < pointXYArray.length(); i++) {
                pointXY[i] = Float.parseFloat(pointXYArray.getString(i));
            }
            JSONArray transformArray = jsonObject.getJSONArray("transform");
            float[] transform = new float[transformArray.length()];
            for (int i = 0; i < transformArray.length(); i++) {
                transform[i] = Float.parseFloat(transformArray.getString(i));
            }
            // In the lite build, camera, library, facebook, catalog and recent images share one
            // slot, and autograph has its own. A non-autograph image replaces the first listed
            // image watermark with an empty, catalog, Recent or autograph type name, but only if
            // the shared slot is already recorded.
            if (CommonMethods.isWatermarkLite(this)) {
                for (int i = 0; i < listWatermarkImageText.size(); i++) {
                    String strWatermarkTypeName = listWatermarkImageText.get(i).getStrWatermarkTypeName();
                    if (strWatermarkTypeName.isEmpty() || strWatermarkTypeName.equalsIgnoreCase("catalog") || strWatermarkTypeName.equalsIgnoreCase("Recent") || strWatermarkTypeName.equalsIgnoreCase("autograph")) {
                        for (int j = 0; j < watermarkTypesAdded.size(); j++) {
                            if (watermarkTypesAdded.get(j).equalsIgnoreCase("camera_library_facebook_catalog_recent") && !watermarkType.equalsIgnoreCase("autograph")) {
                                watermarkTypesAdded.remove(j);
                                layoutForAddingWatermarksOnRuntime.removeView(listWatermarkImageText.get(i).getObjWatermarkImage().getWatermarkImageView());
                                listWatermarkImageText.remove(i);
                                break;
                            }
                        }
                        // Only the first matching watermark in the list is examined.
                        break;
                    }
                }
                if (watermarkType.equalsIgnoreCase("autograph")) {
                    watermarkTypesAdded.add("autograph");
                } else {
                    watermarkTypesAdded.add("camera_library_facebook_catalog_recent");
                }
            }
            addLogoTemplates(opacity, matrix, rect_scale, watermarkType, pointXY, transform, template_version);
        } else {
            Toast.makeText(this, getString(R.string.file_missing) + img.getName(), Toast.LENGTH_LONG).show();
        }
    }

}
