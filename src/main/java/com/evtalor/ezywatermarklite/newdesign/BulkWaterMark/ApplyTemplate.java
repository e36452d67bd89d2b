package com.evtalor.ezywatermarklite.newdesign.BulkWaterMark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.Utils.ImageWatermarkService;
import com.evtalor.ezywatermarklite.WatermarkImage;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.WatermarkText;
import com.evtalor.ezywatermarklite.enums.TextType;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.Logger;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.parcable.IntentImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WMRect;
import com.evtalor.ezywatermarklite.parcable.WatermarkImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkTextParcelable;
import com.evtalor.ezywatermarklite.templates.TempBean;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Batch watermarking of images with a template.
 * <p>
 * The five-argument constructor reads the template's template.json the way CanvasActivity's
 * addImageOnTemplate and addTextOnTemplate do, and builds one watermark view per entry on the given
 * layout; getWatermarksListForCurrentTemplate returns them newest first, as the canvas keeps them.
 * Template positions are canvas-screen coordinates, so the reference image is not needed to place
 * them.
 * <p>
 * saveImage composites such a list onto one background image through ImageWatermarkService, the
 * export the canvas uses, and reports the outcome once through BulkWatermarkListener, on a
 * background thread, after the service has stopped.
 */
public class ApplyTemplate {

    public interface BulkWatermarkListener extends EventListener {
        void onImageWaterMarked();

        void onImageWatermarkFailed();
    }

    private static final String ACTION_SERVICE_LIFECYCLE = "IMAGE_WATERMARK_SERVICE";
    private static final String EXTRA_SERVICE_LIFECYCLE_TRIGGER = "IMAGE_WATERMARK_SERVICE__SERVICE_LIFECYCLE_TRIGGER";
    /**
     * Results are passed on from one thread, so the next image of a batch is never started on the
     * main thread.
     */
    private static final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final ArrayList<WatermarkImageText> watermarksList = new ArrayList<>();
    private BulkWatermarkListener bulkWatermarkListener;

    /**
     * State of the running export, touched only on the main thread where receivers run. The
     * service can report success and then failure for one image, so the last result before it
     * stops counts.
     */
    private Boolean isWatermarked = null;
    private boolean isServiceEnded = false;
    private boolean isReported = false;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast sent when the export starts carries neither flag.
            if (intent.getBooleanExtra("isFailed", false)) {
                isWatermarked = false;
            } else if (intent.getBooleanExtra("isCompleted", false)) {
                isWatermarked = true;
            } else {
                return;
            }
            if (isServiceEnded) {
                report(isWatermarked);
            }
        }
    };

    private final BroadcastReceiver lifecycleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getSerializableExtra(EXTRA_SERVICE_LIFECYCLE_TRIGGER) == ImageWatermarkService.ServiceLifecycleTrigger.ENDED) {
                isServiceEnded = true;
                if (isWatermarked != null) {
                    report(isWatermarked);
                }
            }
        }
    };

    public ApplyTemplate(Context context) {
        this.context = context;
    }

    /**
     * Uses the portrait template when given, otherwise the landscape one.
     */
    public ApplyTemplate(Context context, RelativeLayout layout, String csReferenceImagePath, TempBean portraitTemplate, TempBean landscapeTemplate) {
        this(context);
        TempBean template = portraitTemplate != null ? portraitTemplate : landscapeTemplate;
        if (template != null) {
            addTemplateWatermarks(layout, template);
        }
    }

    public ArrayList<WatermarkImageText> getWatermarksListForCurrentTemplate() {
        return watermarksList;
    }

    public void setBulkWatermarkListener(BulkWatermarkListener bulkWatermarkListener) {
        this.bulkWatermarkListener = bulkWatermarkListener;
    }

    /**
     * An unreadable template or entry is skipped. In the lite build only the first text or date
     * entry is used, and one autograph and one other image, a later image replacing an earlier one
     * as on the canvas.
     */
    private void addTemplateWatermarks(RelativeLayout layout, TempBean template) {
        String templateJson = TemplateUtils.readJSONTemplate(new File(template.path + "/template.json"));
        try {
            JSONObject jsonObject = new JSONObject(templateJson);
            JSONArray info = jsonObject.getJSONArray("info");
            String folderPath = jsonObject.getString("folderpath");
            boolean isLite = CommonMethods.isWatermarkLite(context);
            boolean isTextAdded = false;
            for (int i = 0; i < info.length(); i++) {
                try {
                    JSONObject json = info.getJSONObject(i);
                    String watermarkType = json.getString("type");
                    if (watermarkType.equalsIgnoreCase("TXT"))
                        watermarkType = TextType.SIMPLE.getTextValue();
                    if (TextType.SIMPLE.isEqual(watermarkType) || TextType.DATE.isEqual(watermarkType)) {
                        if (!isLite || !isTextAdded) {
                            addTextOnTemplate(layout, json, watermarkType);
                            isTextAdded = true;
                        }
                    } else {
                        if (isLite) {
                            removeImageOfSameSlot(layout, json.getString("imgwatermarktype").equalsIgnoreCase(WatermarkImageText.TYPE_AUTOGRAPH));
                        }
                        addImageOnTemplate(layout, json, folderPath);
                    }
                } catch (JSONException e) {
                    Logger.writeExceptionLog(getClass().getSimpleName(), "addTemplateWatermarks()", "Template entry " + i + " skipped", e, true);
                }
            }
        } catch (JSONException e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "addTemplateWatermarks()", "Unreadable template " + template.path, e, true);
        }
    }

    private void removeImageOfSameSlot(RelativeLayout layout, boolean isAutograph) {
        for (int i = 0; i < watermarksList.size(); i++) {
            WatermarkImageText watermarkImageText = watermarksList.get(i);
            if (watermarkImageText.getObjWatermarkImage() != null
                    && watermarkImageText.getStrWatermarkTypeName().equalsIgnoreCase(WatermarkImageText.TYPE_AUTOGRAPH) == isAutograph) {
                layout.removeView(watermarkImageText.getImageView());
                watermarksList.remove(i);
                return;
            }
        }
    }

    /**
     * The logo is loaded at the size the canvas loads it at (the template version's fit to the
     * screen, never enlarged), because the saved matrix scales that size.
     */
    private void addImageOnTemplate(RelativeLayout layout, JSONObject jsonObject, String folderPath) throws JSONException {
        if (!new File(folderPath).exists()) {
            return;
        }
        String viewName = jsonObject.getString("view_name");
        String watermarkType = jsonObject.getString("imgwatermarktype");
        float opacity = Float.parseFloat(jsonObject.getString("opacity"));
        // An opacity of 0 is treated as fully opaque.
        if (opacity == 0)
            opacity = 1;
        String csLogoImagePath = folderPath + "/" + viewName;
        if (!new File(csLogoImagePath).exists()) {
            Logger.writeSummaryLog(getClass().getSimpleName(), "addImageOnTemplate()", "Missing template image " + csLogoImagePath, true);
            return;
        }
        int templateVersion = jsonObject.has("view_template_version") ? jsonObject.getInt("view_template_version") : 0;
        float[] matrixValues = getFloats(jsonObject.getJSONArray("matrix"));
        // rect_scale holds left, right, top, bottom in that order.
        float[] rectScale = getFloats(jsonObject.getJSONArray("rect_scale"));

        BitmapFactory.Options options = CommonMethods.getBitmapOptions(csLogoImagePath);
        Rect rectView = CanvasActivity.calculateResizeRect(templateVersion, options.outWidth, options.outHeight,
                CommonMethods.fScreenWidth, CommonMethods.fScreenHeight, true);
        Rect finalRectView = CanvasActivity.calculateResizeRect(templateVersion, options.outWidth, options.outHeight,
                CommonMethods.fScreenWidth, CommonMethods.fScreenHeight, false);
        Rect finalRect = (options.outWidth < rectView.width() || options.outHeight < rectView.height())
                ? new Rect(0, 0, options.outWidth, options.outHeight) : rectView;
        Bitmap bitmap = CommonMethods.loadScaledImageUsingImageLoaderSynchronously(context, csLogoImagePath, finalRect.width(), finalRect.height());
        if (bitmap == null) {
            Logger.writeSummaryLog(getClass().getSimpleName(), "addImageOnTemplate()", "Could not load template image " + csLogoImagePath, true);
            return;
        }

        WatermarkImageView imageView = new WatermarkImageView(context);
        imageView.setId(View.generateViewId());
        imageView.setImageBitmap(bitmap);
        imageView.setAlpha(opacity);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        matrix.setValues(matrixValues);
        imageView.setImageMatrix(matrix);
        Matrix savedMatrix = new Matrix();
        savedMatrix.setValues(matrixValues);
        layout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RectF imageViewRect = new RectF(0, 0, finalRectView.width(), finalRectView.height());
        RectF watermarkRect = new RectF(rectScale[0], rectScale[2], rectScale[1], rectScale[3]);
        watermarksList.add(0, new WatermarkImageText(new WatermarkImage(imageView, imageViewRect, matrix, new PointF(0, 0), savedMatrix,
                csLogoImagePath, 0, templateVersion, finalRect), null, watermarkRect, null, watermarkType));
    }

    /**
     * Builds the text view as the canvas does: single line, 5 px padding, stored size (0 means
     * 80 px), opaque stored colour, font, shadow, rotation, opacity and position. The layout is
     * never attached to a window, so the view is measured and laid out here; the export reads its
     * size and draws it.
     */
    private void addTextOnTemplate(RelativeLayout layout, JSONObject json, String textType) throws JSONException {
        String text = json.getString("text");
        String fontName = json.getString("font");
        int textColor = json.getInt("textcolor");
        float alpha = Float.parseFloat(json.getString("opacity"));
        if (alpha == 0)
            alpha = 1;
        float textSize = Float.parseFloat(json.getString("textsize"));
        float rotation = Float.parseFloat(json.getString("rotation"));
        float xPos = Float.parseFloat(json.getString("x_position"));
        float yPos = Float.parseFloat(json.getString("y_position"));
        boolean shadow = Boolean.parseBoolean(json.getString("shadow"));
        int shadowColor = json.has("shadow_color") ? json.getInt("shadow_color") : Settings.get().getShadowTextColor();

        LinearLayout parentLayout = new LinearLayout(context);
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(parentLayout);

        TextView textView = new TextView(context);
        textView.setId(View.generateViewId());
        textView.setText(text.trim());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize == 0 ? 80 : textSize);
        textView.setGravity(Gravity.FILL);
        textView.setPadding(5, 5, 5, 5);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        // A colour of 0 keeps the default; otherwise only the RGB part is used.
        if (textColor != 0) {
            textView.setTextColor(textColor | 0xFF000000);
        }
        if (!fontName.equalsIgnoreCase("-1")) {
            try {
                // Font names containing "sys" are file paths; the others are asset paths.
                textView.setTypeface(fontName.contains("sys") ? Typeface.createFromFile(fontName) : Typeface.createFromAsset(context.getAssets(), fontName));
            } catch (Exception e) {
                Logger.writeExceptionLog(getClass().getSimpleName(), "addTextOnTemplate()", "Font not loaded: " + fontName, e, true);
            }
        }
        // A radius of 0 removes the shadow; the offset is always 3 px.
        textView.setShadowLayer(shadow ? 1.0f : 0.0f, 3.0f, 3.0f, shadowColor);
        textView.setRotation(rotation);
        textView.setAlpha(alpha);
        parentLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        textView.setX(xPos);
        textView.setY(yPos);

        WatermarkImageText watermarkImageText = new WatermarkImageText(null,
                new WatermarkText(new PointF(0, 0), false, textView, 0, 0, parentLayout, "", false),
                null, new PointF(xPos, yPos), textType);
        watermarkImageText.getObjWatermarkText().setbShadowColor(shadow);
        watermarksList.add(0, watermarkImageText);
    }

    private static float[] getFloats(JSONArray jsonArray) throws JSONException {
        float[] values = new float[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            values[i] = Float.parseFloat(jsonArray.getString(i));
        }
        return values;
    }

    /**
     * Writes the background image with the watermarks on it, through ImageWatermarkService, to
     * where a single export goes. sizedView's layout params give the size of the background as
     * shown on a screen-size canvas; the canvas centres it, and the watermark positions are
     * relative to that canvas. Exactly one listener callback follows.
     */
    public void saveImage(ArrayList<WatermarkImageText> watermarkImageTextList, String csBackgroundImagePath, View sizedView) {
        isWatermarked = null;
        isServiceEnded = false;
        isReported = false;
        try {
            ViewGroup.LayoutParams params = sizedView.getLayoutParams();
            float left = (CommonMethods.fScreenWidth - params.width) / 2.0f;
            float top = (CommonMethods.fScreenHeight - params.height) / 2.0f;
            IntentImageParcelable intentImageParcelable = new IntentImageParcelable();
            intentImageParcelable.watermarksList = getWatermarkParcelables(watermarkImageTextList);
            intentImageParcelable.strCanvasImagePath = csBackgroundImagePath;
            intentImageParcelable.canvasViewRect = new WMRect(new RectF(left, top, left + params.width, top + params.height));

            IntentFilter resultFilter = new IntentFilter();
            resultFilter.addAction("com.ezywatermark.singlewatermark.photoLite");
            resultFilter.addAction("com.ezywatermark.singlewatermark.photoPro");
            ContextCompat.registerReceiver(context, resultReceiver, resultFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            LocalBroadcastManager.getInstance(context).registerReceiver(lifecycleReceiver, new IntentFilter(ACTION_SERVICE_LIFECYCLE));

            Intent serviceIntent = new Intent(context, ImageWatermarkService.class);
            serviceIntent.putExtra("imageParcelable", intentImageParcelable);
            context.startService(serviceIntent);
        } catch (Exception e) {
            Logger.writeExceptionLog(getClass().getSimpleName(), "saveImage()", "Could not start watermarking " + csBackgroundImagePath, e, true);
            report(false);
        }
    }

    /**
     * The same snapshot CanvasActivity sends for an export.
     */
    private ArrayList<WatermarkParcelable> getWatermarkParcelables(ArrayList<WatermarkImageText> watermarkImageTextList) {
        ArrayList<WatermarkParcelable> parcelables = new ArrayList<>();
        for (int i = 0; i < watermarkImageTextList.size(); i++) {
            WatermarkImageText objWatermarkImageText = watermarkImageTextList.get(i);
            WatermarkParcelable objParcelable = new WatermarkParcelable(objWatermarkImageText, objWatermarkImageText.getWatermarkLogoPath(),
                    objWatermarkImageText.getStrWatermarkTypeName(), objWatermarkImageText.getWatermarkAlpha(), objWatermarkImageText.getWatermarkRect());
            if (objWatermarkImageText.getObjWatermarkImage() != null) {
                objParcelable.setWatermarkImage(new WatermarkImageParcelable(objWatermarkImageText.getObjWatermarkImage(),
                        objWatermarkImageText.getObjWatermarkImage().getImageViewRectSize()));
                objParcelable.setWatermarkRect(objWatermarkImageText.getObjRectFImaveView());
            }
            if (objWatermarkImageText.getObjWatermarkText() != null) {
                objParcelable.setWatermarkText(new WatermarkTextParcelable(context, i, objWatermarkImageText.getObjWatermarkText()));
                objParcelable.setPointTextView(objWatermarkImageText.getObjPointTextView());
            }
            parcelables.add(objParcelable);
        }
        return parcelables;
    }

    private void report(boolean isImageWatermarked) {
        if (isReported) {
            return;
        }
        isReported = true;
        try {
            context.unregisterReceiver(resultReceiver);
        } catch (IllegalArgumentException notRegistered) {
            // saveImage failed before registering it.
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(lifecycleReceiver);
        callbackExecutor.execute(() -> {
            if (bulkWatermarkListener == null) {
                return;
            }
            if (isImageWatermarked) {
                bulkWatermarkListener.onImageWaterMarked();
            } else {
                bulkWatermarkListener.onImageWatermarkFailed();
            }
        });
    }
}
