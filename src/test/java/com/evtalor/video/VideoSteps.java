package com.evtalor.video;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the video job tests: the user's taps on the canvas, the host's part around them
 * (the video surface, waiting for worker threads) and reading pixels of the written videos.
 */
final class VideoSteps {

    private VideoSteps() {
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Opens the canvas on a video the way HomeScreen does (a new task, which ends Home) and gives
     * it its surface (the host's part).
     */
    static CanvasActivity openVideoCanvas(Activity home, File video) throws Exception {
        Intent intent = new Intent(home, CanvasActivity.class);
        intent.putExtra("videoPath", video.getAbsolutePath());
        intent.putExtra("isTemplate", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CanvasActivity canvas = (CanvasActivity) Host.start(intent);
        end(home);
        Host.idle();
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder(canvas);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        View surface = canvas.findViewById(R.id.videoSurface);
        holder.emitSurfaceChanged(0, surface.getWidth(), surface.getHeight());
        Host.idle();
        return canvas;
    }

    /** The system ends an activity that finished or whose task was cleared (the canvas loses its surface). */
    static void end(Activity activity) {
        if (activity.findViewById(R.id.videoSurface) != null) {
            ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder(activity);
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceDestroyed(holder);
            }
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    private static ShadowSurfaceView.FakeSurfaceHolder surfaceHolder(Activity canvas) {
        return ((ShadowSurfaceView) shadowOf((SurfaceView) canvas.findViewById(R.id.videoSurface))).getFakeSurfaceHolder();
    }

    /** Add → Text, types the text, Done, aligns it bottom left and taps an empty spot to deselect it. */
    static TextView addText(Activity canvas, String text) {
        canvas.findViewById(R.id.btnText).performClick();
        Host.idle();
        ((EditText) canvas.findViewById(R.id.etMainTextChangeText)).setText(text);
        canvas.findViewById(R.id.btnMainTextChangeTextDone).performClick();
        canvas.findViewById(R.id.btnAlignTextWatermarkMenu).performClick();
        canvas.findViewById(R.id.btnTextWatermarkAlignBottomLeft).performClick();
        Host.idle();
        tapEmptySpot(canvas);
        return (TextView) ((ViewGroup) canvas.findViewById(R.id.addTextParentLayout)).getChildAt(0);
    }

    /** Add → Gallery; the gallery app answers with the image; waits for it and deselects it. */
    static void addGalleryImage(Activity canvas, File image) throws InterruptedException {
        canvas.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(canvas).getNextStartedActivity();
        shadowOf(canvas).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Host.await("the image watermark", () -> canvas.findViewById(R.id.btnAddWatermarkMenu).isEnabled()
                && findImageWatermark(canvas) != null);
        tapEmptySpot(canvas);
    }

    static View findImageWatermark(Activity canvas) {
        ViewGroup layout = canvas.findViewById(R.id.layoutForAddingWatermarksOnRuntime);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if ("image_view".equals(layout.getChildAt(i).getTag())) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap on the canvas away from every watermark (lower right of the video). */
    private static void tapEmptySpot(Activity canvas) {
        View video = canvas.findViewById(R.id.imageViewCanvas);
        float x = video.getRight() - video.getWidth() * 0.1f;
        float y = video.getBottom() - video.getHeight() * 0.1f;
        ViewGroup layout = canvas.findViewById(R.id.layoutForAddingWatermarksOnRuntime);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /**
     * Maps a rectangle on the screen's canvas layout to the video's pixels, the way the app cuts
     * the canvas out of the screen: centred in CommonMethods' screen size, scaled to the video.
     */
    static Rect toVideo(RectF onScreen, float canvasWidth, float canvasHeight, int videoWidth, int videoHeight) {
        float left = (CommonMethods.fScreenWidth - canvasWidth) / 2;
        float top = (CommonMethods.fScreenHeight - canvasHeight) / 2;
        float sx = videoWidth / canvasWidth, sy = videoHeight / canvasHeight;
        return new Rect(Math.round((onScreen.left - left) * sx), Math.round((onScreen.top - top) * sy),
                Math.round((onScreen.right - left) * sx), Math.round((onScreen.bottom - top) * sy));
    }

    /** The middle half of a rectangle, clear of its edges. */
    static Rect inner(Rect r) {
        return new Rect(r.left + r.width() / 4, r.top + r.height() / 4, r.right - r.width() / 4, r.bottom - r.height() / 4);
    }

    /** The mean colour of a rectangle. */
    static int mean(Bitmap bitmap, Rect r) {
        long red = 0, green = 0, blue = 0, n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int c = bitmap.getPixel(x, y);
                red += Color.red(c);
                green += Color.green(c);
                blue += Color.blue(c);
                n++;
            }
        }
        return Color.rgb((int) (red / n), (int) (green / n), (int) (blue / n));
    }

    static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }

    /** Share of a rectangle's pixels that are near white in the frame but not in the source. */
    static double newWhite(Bitmap frame, Bitmap source, Rect r) {
        int hits = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                if (near(Color.WHITE, frame.getPixel(x, y), 40) && !near(Color.WHITE, source.getPixel(x, y), 40)) {
                    hits++;
                }
            }
        }
        return hits / (double) (r.width() * r.height());
    }

    /** Asserts that the frame shows the source video in the rectangle (re-encoding aside). */
    static void assertShowsSource(String where, Bitmap frame, Bitmap source, Rect r) {
        int expected = mean(source, r), actual = mean(frame, r);
        assertTrue(where + ": expected the source video's #" + Integer.toHexString(expected) + ", got #"
                + Integer.toHexString(actual), near(expected, actual, 20));
    }

    /** The lite logo's colour (with its alpha): the middle pixel of watermark_video_lite. */
    static int logoPixel() {
        Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.watermark_video_lite);
        return logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
    }

    /**
     * Where the app lays the lite logo over a video shown in the given rectangle: at the top right,
     * the given distance down, 28.3% of the video's width, with the logo's own proportions.
     */
    static Rect logoPlace(Rect video, int down) {
        Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.watermark_video_lite);
        int width = Math.round(video.width() * 0.283f);
        int top = video.top + down;
        return new Rect(video.right - width, top, video.right, top + width * logo.getHeight() / logo.getWidth());
    }

    /** Whether a picture shows the lite logo where the app lays it over a video shown in the given rectangle. */
    static boolean logoShown(Bitmap picture, Rect video) {
        Rect place = inner(logoPlace(video, CommonMethods.dpToPx(10, RuntimeEnvironment.getApplication())));
        return near(logoPixel(), mean(picture, place), 30) && Color.alpha(picture.getPixel(place.centerX(), place.centerY())) > 128;
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asserts that the frame shows the lite logo laid over the source video in the rectangle. */
    static void assertLogo(String where, Bitmap frame, Bitmap source, Rect r) {
        int logo = logoPixel();
        float a = Color.alpha(logo) / 255f;
        int under = mean(source, r);
        int expected = Color.rgb(Math.round(a * Color.red(logo) + (1 - a) * Color.red(under)),
                Math.round(a * Color.green(logo) + (1 - a) * Color.green(under)),
                Math.round(a * Color.blue(logo) + (1 - a) * Color.blue(under)));
        int actual = mean(frame, r);
        assertTrue(where + ": expected the logo over the video, #" + Integer.toHexString(expected) + ", got #"
                + Integer.toHexString(actual), near(expected, actual, 20));
    }

    static void assertColour(String where, int expected, Bitmap frame, Rect r) {
        int actual = mean(frame, r);
        assertTrue(where + ": expected #" + Integer.toHexString(expected) + ", got #" + Integer.toHexString(actual),
                near(expected, actual, 40));
    }
}
