package com.evtalor.canvas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.templates.TemplateData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The canvas tests' hands and eyes: opens CanvasActivity as HomeScreen does, taps, types and
 * touches as a user does, and reads what the canvas holds (the template tests read it here too).
 */
public final class CanvasScreen {

    private CanvasScreen() {
    }

    /** Opens the canvas on a real photo of the given size, as HomeScreen starts it, on a fresh install. */
    static CanvasActivity open(int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.freshSettings();
        // The splash stores the window size the canvas lays out in; this host's window has no status bar.
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        CommonMethods.fScreenWidth = metrics.widthPixels;
        CommonMethods.fScreenHeight = metrics.heightPixels;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(TestMedia.photo(new File(app.getCacheDir(), "photo.jpg"), width, height, Color.rgb(40, 120, 200)));
    }

    /** Opens the canvas on the given photo as HomeScreen does: the photo's path, not a template. */
    static CanvasActivity start(File photo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CanvasActivity.class);
        intent.putExtra("canvasPicturePath", photo.getAbsolutePath());
        intent.putExtra("isTemplate", false);
        CanvasActivity canvas = (CanvasActivity) Host.start(intent);
        Host.await("the canvas", () -> canvas.findViewById(R.id.imageViewCanvas) != null);
        return canvas;
    }

    /** Leaves no state of a canvas test to later tests: settings and the stored window size. */
    static void close() {
        Host.freshSettings();
        CommonMethods.fScreenWidth = 0;
        CommonMethods.fScreenHeight = 0;
    }

    public static void tap(View view) {
        view.performClick();
        Host.idle();
    }

    public static void tap(CanvasActivity canvas, int id) {
        tap(canvas.findViewById(id));
    }

    /** Types into the canvas' text box and presses its Done button. */
    public static void type(CanvasActivity canvas, String text) {
        EditText box = canvas.findViewById(R.id.etMainTextChangeText);
        box.setText(text);
        tap(canvas, R.id.btnMainTextChangeTextDone);
    }

    /** Sends one touch event with the given pointers (x0, y0, x1, y1, ...) in the view's coordinates. */
    static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps Gallery and answers the pick intent with the picture, as the gallery app does. */
    static void pickFromGallery(CanvasActivity canvas, File picture) throws InterruptedException {
        int before = watermarks(canvas).size();
        tap(canvas, R.id.btnGallery);
        ShadowActivity.IntentForResult pick = shadowOf(canvas).getNextStartedActivityForResult();
        if (!Intent.ACTION_PICK.equals(pick.intent.getAction()) || pick.requestCode != 123) {
            throw new AssertionError("Not a gallery pick: " + pick.intent);
        }
        shadowOf(canvas).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.await("the picked image watermark", () -> watermarks(canvas).size() > before && imageView(canvas) != null);
    }

    /** Draws a straight stroke with one finger. */
    static void stroke(View pad, float x0, float y0, float x1, float y1) {
        touch(pad, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(pad, MotionEvent.ACTION_UP, x1, y1);
    }

    public static List<WatermarkImageText> watermarks(CanvasActivity canvas) {
        return ReflectionHelpers.getField(canvas, "listWatermarkImageText");
    }

    static List<String> kinds(CanvasActivity canvas) {
        return ReflectionHelpers.getField(canvas, "watermarkTypesAdded");
    }

    static Map<Integer, TemplateData> templateData(CanvasActivity canvas) {
        return ReflectionHelpers.getField(canvas, "textHashmap");
    }

    /** The text view of the newest text or date watermark. */
    public static TextView textView(CanvasActivity canvas) {
        for (WatermarkImageText watermark : watermarks(canvas)) {
            if (watermark.getObjWatermarkText() != null) {
                return watermark.getObjWatermarkText().getObjTextView();
            }
        }
        return null;
    }

    /** The newest image watermark's view. */
    public static WatermarkImageView imageView(CanvasActivity canvas) {
        for (WatermarkImageText watermark : watermarks(canvas)) {
            if (watermark.getObjWatermarkImage() != null) {
                return watermark.getObjWatermarkImage().getWatermarkImageView();
            }
        }
        return null;
    }

    /** Where an image watermark's picture is drawn, in the canvas layer's coordinates. */
    static RectF drawn(ImageView view) {
        RectF rect = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    /** The rotation an image watermark's menu reads from its matrix, in 0..360. */
    static float angle(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return (float) ((Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X])) + 360) % 360);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
