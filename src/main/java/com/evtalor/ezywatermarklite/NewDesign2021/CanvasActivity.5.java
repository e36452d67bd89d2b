package com.evtalor.ezywatermarklite.NewDesign2021;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImage;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.WatermarkText;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.BaseActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.templates.TemplateData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import needle.Needle;
import needle.UiRelatedTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds image and text watermarks to the canvas, including their layout, styling and
 * shadow setup.
 */
public class CanvasActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private final ArrayList<WatermarkImageText> listWatermarkImageText = new ArrayList<>();
    private Rect currentImage;
    private TextView objTextView;
    private int nCurrentTemplateWatermarkIndex;
    private RelativeLayout.LayoutParams params = null;
    private LinearLayout parentLayout;
    private String strLogoImagePath = "";
    private int iIDForWatermarks = 0;
    private TemplateData templateData;
    private String optionSelectedForLoggingPurpose = "";
    private String strWatermarkTypeName = "";
    private WatermarkImageView objImageView;
    private Matrix objMatrix = new Matrix();
    private RectF objImageViewRect;
    private PointF objStart;
    private Matrix objSavedMatrix = new Matrix();
    private boolean isViewAllowToMove = false;
    private boolean bOutOfTextSelected = false;
    private boolean bOutOfImageSelected = false;
    private float fTextviewRatioShadowHieght;
    private float fTextviewShadowRadius;
    private boolean ObjTextSaveTextViewSizeOnce = false;
    private PointF ObjTextStart = new PointF();
    private TextView ObjText_TextView;
    private boolean bShadowColor = false;
    private int ObjTextTextViewTemporaryWidth;
    private int ObjTextTextViewTemporaryHeight;
    private LinearLayout objTextParentLayout;
    private boolean bIsTextviewAddedonScreen = false;
    private RelativeLayout layoutForAddingWatermarksOnRuntime;
    private String sSelectedWatermarkType = "";

    private final HashMap<Integer, TemplateData> textHashmap = new HashMap<>();

    /**
     * Adds one logo watermark from template values, then continues the template chain whether or
     * not the logo loads.
     */
    private void addLogoTemplates(float alphaVal, float[] MatrixView, float[] imgRectMap,
                                  final String watermarkName, float[] ptPos, float[] trans,
                                  int templateVersion) {
        try {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            final WatermarkImageView iv = new WatermarkImageView(CanvasActivity.this);
            final android.graphics.Matrix mt = new android.graphics.Matrix();
            final android.graphics.Matrix savedmt = new android.graphics.Matrix();
            templateData = new TemplateData("IMG");
            templateData.imgAlpha = alphaVal;
            templateData.MatrixView = MatrixView;
            templateData.img_rect_map2 = imgRectMap;
            File file = new File(strLogoImagePath);
            templateData.img_Folder_Path = file.getAbsolutePath();
            templateData.img_Name = file.getName();
            templateData.img_PointXY = ptPos;
            templateData.Transformations = trans;
            final int Tempid;
            // The id is copied before the counter moves on, so the view and the textHashmap entry
            // made later in the callback share the same key.
            Tempid = iIDForWatermarks;
            iIDForWatermarks += 1;
            iv.setId(Tempid);
            iv.setTag("image_view");

            strWatermarkTypeName = watermarkName;
            // Read image bounds only
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the
            // size is known without loading pixels on the UI thread.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strLogoImagePath, options);
            final Rect finalRect, rectView, finalRectView;
            if (CommonMethods.isImageWatermark(this)) {
                rectView = calculateResizeRect(templateVersion, options.outWidth,
                        options.outHeight, CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, true);
                finalRectView = calculateResizeRect(templateVersion, options.outWidth,
                        options.outHeight, CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, false);
            } else {
                // Outside image-watermark mode, the fit always uses version 1. Only the last flag
                // depends on whether the template version is 2 or higher.
                rectView = (templateVersion < 2) ?
                        calculateResizeRect(
                                1,
                                options.outWidth,
                                options.outHeight,
                                CommonMethods.fScreenWidth,
                                CommonMethods.fScreenHeight, false)
                        : calculateResizeRect(
                        1,
                        options.outWidth,
                        options.outHeight,
                        CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, true);
                finalRectView = calculateResizeRect(
                        1,
                        options.outWidth,
                        options.outHeight,
                        CommonMethods.fScreenWidth,
                        CommonMethods.fScreenHeight, false);
            }

            // An image smaller than the fitted rect in either dimension is loaded at its own size
            // instead of being scaled up.
            finalRect = (options.outWidth < rectView.width() || options.outHeight < rectView.height())
                    ? new Rect(0, 0, options.outWidth, options.outHeight) : rectView;

            mt.setValues(MatrixView);

            // Decoding runs in the background, while all view and list changes happen in
            // thenDoUiRelatedWork on the UI thread.
            Needle.onBackgroundThread().execute(new UiRelatedTask<Bitmap>() {
                @Override
                protected Bitmap doWork() {
                    return CommonMethods.loadScaledImageUsingImageLoaderSynchronously(CanvasActivity.this.getActivity(),
                            strLogoImagePath, finalRect.width(), finalRect.height());
                }

                @Override
                protected void thenDoUiRelatedWork(Bitmap bitmap) {
                    // A failed decode skips this watermark but still moves the index forward.
                    // Without this, the rest of the template would never be added.
                    if (bitmap == null) {
                        nCurrentTemplateWatermarkIndex++;
                        addCurrentWatermarkOnTemplate();
                        return;
                    }
                    mt.setValues(MatrixView);
                    iv.setImageBitmap(bitmap);
                    iv.setAlpha(alphaVal);
                    iv.setScaleType(ImageView.ScaleType.MATRIX);
                    RectF src = new RectF(0, 0, finalRect.width(), finalRect.height());
                    RectF dst = new RectF(0, 0, finalRectView.width(), finalRectView.height());
                    mt.mapRect(src);
                    iv.setOnTouchListener(watermarkViewTouchListener);
                    layoutForAddingWatermarksOnRuntime.addView(iv, params);
                    Logger.writeSummaryLog(getClass().getSimpleName(), "addLogoTemplates()",
                            optionSelectedForLoggingPurpose, true);

                    mt.postTranslate(CommonMethods.fScreenWidth / 3.0f, CommonMethods.fScreenHeight / 3.0f);

                    RectF result = new RectF(0, 0, finalRect.width(), finalRect.height());
                    mt.mapRect(result);

                    // A bitmap wider than dst is halved and then centred on dst's size. For
                    // example, a 1080x1920 screen with a 600x400 dst gives a shift of (540-300,
                    // 960-200) = (240, 760).
                    if (bitmap.getWidth() > dst.width()) {
                        mt.postScale(0.5f, 0.5f, 0, 0);
                        mt.postTranslate(CommonMethods.fScreenWidth / 2.0f - dst.width() / 2.0f, CommonMethods.fScreenHeight / 2.0f - dst.height() / 2.0f);
                    } else {
                        mt.postTranslate(CommonMethods.fScreenWidth / 2.0f - bitmap.getWidth() / 2.0f, CommonMethods.fScreenHeight / 2.0f - bitmap.getHeight() / 2.0f);
                    }

                    iv.setImageMatrix(mt);
                    bIsTextviewAddedonScreen = false;

                    // store template data under the view id
                    textHashmap.put(Tempid, templateData);
                    // imgRectMap holds left, right, top, bottom in that order, and is reordered
                    // here into RectF's left, top, right, bottom.
                    RectF src1 = new RectF(imgRectMap[0], imgRectMap[2], imgRectMap[1], imgRectMap[3]);

                    savedmt.setValues(MatrixView);
                    // The newest watermark goes to index 0, and index 0 is read back below as the
                    // current selection.
                    listWatermarkImageText.add(0, new WatermarkImageText(new WatermarkImage(iv,
                            dst, mt, new PointF(0, 0), savedmt,
                            strLogoImagePath, 0, templateVersion, finalRect), null, src1, null, strWatermarkTypeName));

                    WatermarkImage objWatermarkImage = listWatermarkImageText.get(0).getObjWatermarkImage();
                    objImageView = objWatermarkImage.getWatermarkImageView();
                    // The matrix is reset to the template's saved values before it is applied. The
                    // displayed placement therefore comes from MatrixView, not from the centering
                    // steps above.
                    mt.setValues(MatrixView);
                    objImageView.setImageMatrix(mt);
                    objMatrix = objWatermarkImage.getMatrix();
                    objImageViewRect = objWatermarkImage.getImageViewRect();
                    objStart = objWatermarkImage.getStart();
                    objSavedMatrix = objWatermarkImage.getSavedMatrix();
                    bringChildViewToFrontWithBackgroundTint(objWatermarkImage.getWatermarkImageView());
                    isViewAllowToMove = false;
                    bOutOfImageSelected = false;
                    sSelectedWatermarkType = "image";
                    layoutForAddingWatermarksOnRuntime.invalidate();
                    nCurrentTemplateWatermarkIndex++;
                    addCurrentWatermarkOnTemplate();

                }
            });
        } catch (Exception e) {
            // Any failure before the background task starts also moves the chain forward, so one
            // bad logo does not stop the remaining template watermarks.
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        }
    }

    /**
     * Converts one stored text entry into an addText call. shadow_color is optional and falls back
     * to the current setting.
     */
    private void addTextOnTemplate(JSONObject json) throws JSONException {
        // load json data here inside add text
        String text = json.getString("text");
        // "TXT" maps to the simple text type, a font of "-1" means the default typeface, and an
        // opacity of 0 is read as 1. A template therefore cannot load fully transparent text. A
        // missing required key throws JSONException to the caller.
        String textType = json.getString("type");
        addText(
                text,
                (textType.equalsIgnoreCase("TXT") ?
                        TextType.SIMPLE.getTextValue() : textType),
                !json.getString("font").equalsIgnoreCase("-1") ?
                        json.getString("font") : "-1",
                json.getInt("textcolor"),
                Float.parseFloat(json.getString("opacity")) == 0 ? 1 :
                        Float.parseFloat(json.getString("opacity")),
                Float.parseFloat(json.getString("textsize")),
                Float.parseFloat(json.getString("rotation")),
                Float.parseFloat(json.getString("x_position")),
                Float.parseFloat(json.getString("y_position")),
                Boolean.parseBoolean(json.getString("shadow")),
                json.has("shadow_color") ? json.getInt("shadow_color") : Settings.get().getShadowTextColor());
    }

    /**
     * Builds a text watermark in its own full-size LinearLayout, registers its template data under
     * its view id, and makes it the current selection.
     */
    private void addText(String text, String textType, String fontname, int textcolor,
                         float alpha, float textSize, float rotation,
                         float Xpos, float Ypos, boolean shadow, int shadowColorCode) {
        try {
            //initializing lineLayout
            parentLayout = new LinearLayout(CanvasActivity.this);
            parentLayout.setId(R.id.addTextParentLayout);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            parentLayout.setLayoutParams(layoutParams1);
            layoutForAddingWatermarksOnRuntime.addView(parentLayout);
            //initializing TextView
            objTextView = new TextView(CanvasActivity.this);
            templateData = new TemplateData("TXT");
            templateData.textStr = text;
            templateData.ColorText = textcolor;
            templateData.fontPath = fontname;
            templateData.textAlpha = alpha;
            templateData.textSize = textSize;
            templateData.rotation = (int) rotation;
            templateData.X_pos = Xpos;
            templateData.Y_pos = Ypos;
            templateData.shadow = shadow;
            templateData.shadowColor = shadowColorCode;

            // The map key is the id before the post-increment below, so it matches the id given to
            // the TextView.
            textHashmap.put(iIDForWatermarks, templateData);
            objTextView.setId(iIDForWatermarks++);
            objTextView.setText(text);
            objTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            objTextView.setGravity(Gravity.FILL);
            objTextView.setPadding(5, 5, 5, 5);
            objTextView.setMaxLines(1);
            objTextView.setSingleLine(true);
            // Measuring with unspecified specs gives the view a size before any layout pass has
            // happened.
            objTextView.measure(0, 0);                       //measure
            objTextView.setRotation(rotation);
            objTextView.setAlpha(alpha);
            parentLayout.addView(objTextView);
            Logger.writeSummaryLog(getClass().getSimpleName(), "addText()", optionSelectedForLoggingPurpose, true);
            parentLayout.setOnTouchListener(watermarkViewTouchListener);
            objTextView.setSingleLine(true);
            bIsTextviewAddedonScreen = true;
            objTextView.setX(layoutForAddingWatermarksOnRuntime.getWidth() / 3.0f);
            objTextView.setY(layoutForAddingWatermarksOnRuntime.getHeight() / 2.0f);
            // The template's stored position replaces the default placement set just above.
            objTextView.setX(Xpos);
            objTextView.setY(Ypos);
            WatermarkImageText objWatermarkImageText = new WatermarkImageText(null,
                    new WatermarkText(
                            new PointF(0, 0),
                            false,
                            objTextView,
                            0,
                            0,
                            parentLayout,
                            "",
                            false), null, new PointF(Xpos, Ypos), textType);
            objWatermarkImageText.getObjWatermarkText().setbShadowColor(shadow);
            listWatermarkImageText.add(0, objWatermarkImageText);
            WatermarkText objWatermarkText = listWatermarkImageText.get(0).getObjWatermarkText();
            ObjTextStart = objWatermarkText.getStart();
            ObjTextSaveTextViewSizeOnce = objWatermarkText.isbSaveTextViewSizeOnce();
            ObjText_TextView = objWatermarkText.getObjTextView();
            ObjTextTextViewTemporaryWidth = objWatermarkText.getiTextViewTemporaryWidth();
            ObjTextTextViewTemporaryHeight = objWatermarkText.getiTextViewTemporaryHeight();
            objTextParentLayout = objWatermarkText.getParentLayout();
            bShadowColor = objWatermarkText.isbShadowColor();
            bringChildViewToFrontWithBackgroundTint(objWatermarkText.getParentLayout());
            objTextParentLayout.bringChildToFront(objWatermarkText.getObjTextView());
            isViewAllowToMove = false;
            bOutOfTextSelected = false;
            sSelectedWatermarkType = objWatermarkText.getSelectedTextType().getTextValue();
            layoutForAddingWatermarksOnRuntime.invalidate();
            currentImage = new Rect();
            ObjText_TextView.getHitRect(currentImage);
            ObjText_TextView.setText(text.trim());
            ObjText_TextView.setSingleLine(true);
            // A stored size of 0 falls back to 80 px.
            if (textSize == 0) {
                ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 80);
            } else {
                ObjText_TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // A color of 0 leaves the TextView's default text color in place.
            if (textcolor != 0) {
                // Only the RGB part is kept, so 0xFF336699 becomes "ff336699" and then "#336699".
                // The alpha byte must be 0x10 or more. Otherwise the hex string is too short,
                // parseColor throws, and the catch skips to the next watermark.
                String TextColor = "#" + Integer.toHexString(textcolor).substring(2);
                ObjText_TextView.setTextColor(Color.parseColor(TextColor));
            }
            if (!fontname.equalsIgnoreCase("-1")) {
                Typeface tf = null;
                // Font names containing "sys" are read as file paths, and all other names are read
                // as asset paths.
                if(fontname.contains("sys")){
                    tf = Typeface.createFromFile(fontname);
                }else
                tf = Typeface.createFromAsset(getAssets(), fontname);
                if (tf != null)
                    ObjText_TextView.setTypeface(tf);
            }
            setTextWatermarkParams();
            addTextshadow(shadow, Xpos, Ypos, shadowColorCode);
            // The next template watermark is added only after this one is finished, which keeps
            // the chain strictly sequential.
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        } catch (Exception ex) {
            ex.printStackTrace();
            nCurrentTemplateWatermarkIndex++;
            addCurrentWatermarkOnTemplate();
        }
    }

    /**
     * Turns the shadow on or off for the current text view using the given color.
     */
    private void addTextshadow(boolean shadow, float Xpos, float Ypos, int shadowColorCode) {
        // The ratio scales with text size, so 80 px text gives 80 * 0.0268 = 2.144.
        fTextviewRatioShadowHieght = ObjText_TextView.getTextSize() * 0.0268f;
        if (shadow) {
            fTextviewShadowRadius = 1.0f;
        } else {
            fTextviewShadowRadius = 0.0f;
        }
        // A radius of 0 removes the shadow layer. The offset is always 3 px in both directions.
        ObjText_TextView.setShadowLayer(fTextviewShadowRadius, 3.0f, 3.0f, shadowColorCode);
    }

    /**
     * Tells the user about the watermark limit. Buy opens the store app, falls back to the web
     * page when no store activity exists, and only closes the dialog when offline.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CanvasActivity.this, R.style.Theme_EzyWatermark_AlertDialogCustom);
        builder.setMessage(getString(R.string.only_allow_3_watermarks));
        builder.setPositiveButton(getString(R.string.ID_BUY_NOW), (di, i) -> {
            if (Common.isConnectedWithInternet(CanvasActivity.this)) {
                String appName = CommonMethods.isVideoWatermark(this) ? "com.evtalor.ezyvideowatermarkpro" : "com.evtalor.ezywatermarkpro";
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                }
            } else {
                di.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.ID_LATER), (di, i) -> {
            di.dismiss();
        });
        builder.create().show();
    }

}
