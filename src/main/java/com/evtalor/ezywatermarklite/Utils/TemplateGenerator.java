/*
 * Saves the current watermark layout as a reusable template on a background thread: a PNG
 * thumbnail of the given bitmap plus a JSON list describing each image and text watermark.
 * saveTemplate runs saveImageTemplate on the AsyncTask thread pool. When editing an old template,
 * it deletes the old directory only after a successful save, then posts the result to the listener
 * on the calling thread. saveImageTemplate writes the thumbnail, then saveAllLogImageInTemplateDir
 * walks watermarkList, matches each entry to its TemplateData in textHashMap by id, copies logo
 * files into the template folder and passes the collected records to
 * TemplateUtils.writeJsonTemplate.
 */
package com.evtalor.ezywatermarklite.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.parcable.WatermarkImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkTextParcelable;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TempCommon;
import com.evtalor.ezywatermarklite.templates.TemplateData;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

public class TemplateGenerator {
    /**
     * Used for the toast, for finding the template directory and for copying logo files.
     */
    Context context;
    /**
     * Walked from last to first, so the JSON records come out in reverse list order.
     */
    List<WatermarkParcelable> watermarkList;
    /**
     * Keyed by watermark id; supplies per-watermark style data (type, alpha, font, colors,
     * transformations) and is also written to while saving (MatrixView, img_Name,
     * img_Folder_Path).
     */
    HashMap<Integer, TemplateData> textHashMap;
    /**
     * When true, the directory at oldTempBean.path is deleted after a successful save.
     */
    public boolean isOldTemplate;
    public String csTemplateName;
    /**
     * Thumbnail source; null makes the save fail with a toast and no files written.
     */
    public Bitmap bitmap;
    /**
     * Only read when isOldTemplate is true.
     */
    private final TempBean oldTempBean;
    /**
     * Called without a null check when the save finishes, so setListener must run before the
     * result is posted.
     */
    TemplateGeneratorListener templateGeneratorListener = null;

    public TemplateGenerator(Context context, String csTemplateName, TempBean oldTempBean, Bitmap bitmap, boolean isOldTemplate, HashMap<Integer, TemplateData> textHashMap, List<WatermarkParcelable> watermarkList) {
        this.context = context;
        this.csTemplateName = csTemplateName;
        this.oldTempBean = oldTempBean;
        this.bitmap = bitmap;
        this.isOldTemplate = isOldTemplate;
        this.textHashMap = textHashMap;
        this.watermarkList = watermarkList;
    }

    /**
     * Exactly one of the two methods is called per saveTemplate run, on the thread that called
     * saveTemplate.
     */
    public interface TemplateGeneratorListener {
        void onTemplateGenerated();

        void onTemplateGeneratedFail();
    }

    public void setListener(TemplateGeneratorListener templateGeneratorListener) {
        this.templateGeneratorListener = templateGeneratorListener;
    }

    public void saveTemplate() {
        // Bound to the calling thread's Looper so the callback comes back on that thread; the
        // constructor throws if that thread has no Looper, so saveTemplate must be called from a
        // Looper thread such as the main thread.
        Handler handler = new Handler();

        // File writing and copying run on the shared pool, keeping them off the caller's thread.
        Executor myExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
        myExecutor.execute(() -> {
            // The old template's path is read before the new template is saved. Its directory is
            // deleted only after the new template was saved.
            final boolean saved;
            if (isOldTemplate) {
                File file = new File(oldTempBean.path);
                saved = saveImageTemplate();
                if (saved) {
                    CommonMethods.deleteDirectory(file);
                }
            } else {
                saved = saveImageTemplate();
            }

            // Success is posted only when the template was saved; otherwise the failure callback.
            handler.post(() -> {
                if (saved) {
                    templateGeneratorListener.onTemplateGenerated();
                } else {
                    templateGeneratorListener.onTemplateGeneratedFail();
                }
            });
        });

    }

    /** True once the thumbnail and the JSON are written. */
    private boolean saveImageTemplate() {
        if (bitmap == null) {
            // Runs on a worker thread, so the toast is posted to the main thread
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, R.string.no_watermark_found, Toast.LENGTH_LONG).show());
            return false;
        }
        // Thumbnail, copied logos and the JSON all go into this one directory.
        String path = TemplateUtils.getT_T_EzyWatermarkTemplates(context).getAbsolutePath();

        // Fixed file name, so an existing thumbnail in the directory is overwritten.
        File file = new File(path + "/thumb.png");
        FileOutputStream out;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
            out.close();
            // Any exception from the thumbnail or the JSON step lands in the catch and returns
            // false, which keeps the old template directory in saveTemplate.
            saveAllLogImageInTemplateDir(path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one TempCommon record per image watermark whose logo was copied and per text
     * watermark, then writes them as JSON under csTemplateName in rootPath.
     */
    private void saveAllLogImageInTemplateDir(String rootPath) {
        Logger.errorLog("TemplateGenerator: saveAllLogImageInTemplateDir : rootPath" + rootPath);
        ArrayList<TempCommon> arrayListTemp = new ArrayList<TempCommon>();
        float[] Matrixcanvas;
        float[] postMAP;
        float[] MatrixMap;
        for (int i = 0; i < watermarkList.size(); i++) {
            // Reverse index; for a list of size 3 the loop visits 2, 1, 0.
            int index = watermarkList.size() - 1 - i;
            // One try per entry: an exception logs and skips the rest of that entry, including its
            // text part if the image part threw, but later entries are still processed.
            try {
                if (watermarkList.get(index).getWatermarkImage() != null) {

                    WatermarkParcelable watermarkParcelable = watermarkList.get(index);
                    WatermarkImageParcelable watermarkImageParcelable = watermarkParcelable.getWatermarkImage();
                    // An image is recorded only when its id is in the map and that entry's TYPE
                    // equals "IMG", ignoring case.
                    if (textHashMap.containsKey(watermarkImageParcelable.getId()) && textHashMap.get(watermarkImageParcelable.getId()).TYPE.equalsIgnoreCase("IMG")) {
                        String strTemp = watermarkParcelable.getStrWatermarkTypeName();
                        RectF rectF = watermarkParcelable.getRectImageView();
                        PointF pointF = watermarkParcelable.getStartPoint();
                        Matrix matrixview = watermarkImageParcelable.getMatrix();
                        Matrix SavedMatrix = watermarkImageParcelable.getSavedMatrix();
                        Matrixcanvas = new float[9];
                        matrixview.getValues(Matrixcanvas);
                        final float scaleX = Matrixcanvas[Matrix.MSCALE_X];
                        final float scaleY = Matrixcanvas[Matrix.MSCALE_Y];
                        int imgWidth = watermarkImageParcelable.getDrawableWidth();
                        int imgHeight = watermarkImageParcelable.getDrawableHeight();
                        int newWidth = Math.round(imgWidth * scaleX);
                        int newHeight = Math.round(imgHeight * scaleY);


                        // Copies the view matrix's nine values into the map entry's MatrixView
                        // array, changing the shared TemplateData in place.
                        matrixview.getValues(textHashMap.get(watermarkImageParcelable.getId()).MatrixView);


                        MatrixMap = new float[9];
                        // The saved matrix, not the view matrix, is what goes into the JSON as
                        // KEY_TEMP_Matrix.
                        SavedMatrix.getValues(MatrixMap);
                        postMAP = new float[4];
                        // Order is left, right, top, bottom, which differs from RectF's own left,
                        // top, right, bottom; whatever reads KEY_TEMP_postMAP_view must use this
                        // order.
                        postMAP[0] = rectF.left;
                        postMAP[1] = rectF.right;
                        postMAP[2] = rectF.top;
                        postMAP[3] = rectF.bottom;
                        try {
                            File fileSrc = new File(watermarkParcelable.getLogoImagePath());
                            // Name and folder are set on the map entry before the copy, so they
                            // change even when the copy returns false.
                            textHashMap.get(watermarkImageParcelable.getId()).img_Name = fileSrc.getName();
                            textHashMap.get(watermarkImageParcelable.getId()).img_Folder_Path = rootPath;

                            // The record is added only when the logo copy succeeds; an IOException
                            // is printed and this image is left out.
                            if (TemplateUtils.copyWatermarkLogo(context, watermarkParcelable.getLogoImagePath(), rootPath)) {
                                TempCommon tempCommon = new TempCommon();
                                tempCommon.KEY_TEMP_Folder_PATH = rootPath;
                                tempCommon.KEY_TEMP_NAME = new File(watermarkParcelable.getLogoImagePath()).getName();
                                tempCommon.KEY_TEMP_VIEW_TYPE = "IMG";
                                tempCommon.KEY_TEMP_VIEW_waterMarkImgType = strTemp;
                                tempCommon.DATE = TemplateUtils.getCurrentDateStamp();
                                tempCommon.KEY_VIEW_TEMPLATE_VERSION = watermarkImageParcelable.getViewTemplateVersion();
                                tempCommon.KEY_TEMP_Matrix = MatrixMap;
                                tempCommon.KEY_TEMP_OPACITY = textHashMap.get(watermarkImageParcelable.getId()).imgAlpha;
                                tempCommon.KEY_TEMP_postMAP_view = postMAP;
                                // Start point stored as a two-element array, x then y.
                                float[] pointFFloat = new float[2];
                                pointFFloat[0] = pointF.x;
                                pointFFloat[1] = pointF.y;
                                tempCommon.KEY_TEMP_PointXY = pointFFloat;
                                tempCommon.KEY_TEMP_TRANSFORMATION = textHashMap.get(watermarkImageParcelable.getId()).Transformations;

                                arrayListTemp.add(tempCommon);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }


                // Checked independently of the image part, so an entry holding both yields two
                // records, image first.
                if (watermarkList.get(index).getWatermarkText() != null) {

                    WatermarkTextParcelable watermarkTextParcelable = watermarkList.get(index).getWatermarkText();

                    String strText = watermarkTextParcelable.csText;
                    String strType = watermarkTextParcelable.type;
                    float textSize = watermarkTextParcelable.textSize;
                    int textColor = watermarkTextParcelable.textColor;
                    float alpha = watermarkTextParcelable.alpha;
                    final int width = watermarkTextParcelable.measuredWidth;
                    final int height = watermarkTextParcelable.measuredHeight;
                    float ScaleX = watermarkTextParcelable.ScaleX;
                    float ScaleY = watermarkTextParcelable.ScaleY;
                    float fRotation = watermarkTextParcelable.Rotation;
                    float RotationxY = watermarkTextParcelable.RotationX;
                    float RotationyY = watermarkTextParcelable.RotationY;
                    float currentXValue = watermarkTextParcelable.PositionX;
                    float currentYValue = watermarkTextParcelable.PositionY;


                    // Position, size, scale, rotation, alpha and shadow flag come from the
                    // parcelable, while font, text color, text size and shadow color come from the
                    // map entry; an id missing from the map throws, and the outer catch skips this
                    // text.
                    TempCommon tempCommon = new TempCommon();
                    tempCommon.KEY_TEMP_Folder_PATH = rootPath;
                    tempCommon.KEY_TEMP_VIEW_TYPE = strType;
                    tempCommon.DATE = TemplateUtils.getCurrentDateStamp();
                    tempCommon.KEY_TEMP_TEXT = strText;
                    tempCommon.KEY_TEMP_WIDTH = width;
                    tempCommon.KEY_TEMP_HEIGHT = height;
                    tempCommon.KEY_TEMP_X_POSITION = currentXValue;
                    tempCommon.KEY_TEMP_Y_POSITION = currentYValue;
                    tempCommon.KEY_TEMP_ROTATION = watermarkTextParcelable.Rotation;
                    tempCommon.KEY_TEMP_OPACITY = watermarkTextParcelable.alpha;
                    tempCommon.KEY_TEMP_FONTSTYLE = textHashMap.get(watermarkTextParcelable.getId()).fontPath;
                    tempCommon.KEY_TEMP_TXTCOLOR = textHashMap.get(watermarkTextParcelable.getId()).ColorText;
                    tempCommon.KEY_TEMP_TXTSIZE = textHashMap.get(watermarkTextParcelable.getId()).textSize;
                    tempCommon.KEY_TEMP_SHADOW_COLOR_CODE = textHashMap.get(watermarkTextParcelable.getId()).shadowColor;
                    tempCommon.KEY_TEMP_SCALEX = ScaleX;
                    tempCommon.KEY_TEMP_SCALEY = ScaleY;
                    tempCommon.KEY_TEMP_SHADOW = watermarkTextParcelable.bShadowColor;
                    arrayListTemp.add(tempCommon);
                }
            } catch (Exception e) {
                Logger.errorLog("TemplateGenerator: saveAllLogImageInTemplateDir : Exception" + e.getMessage());
                e.printStackTrace();
            }
        }
        // With no records no JSON is written, yet saveImageTemplate still reports success.
        if (arrayListTemp.size() > 0) {
            TemplateUtils.writeJsonTemplate(rootPath, arrayListTemp, csTemplateName);
        }
    }


}
