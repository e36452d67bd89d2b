/*
 * Walks image watermarks through their whole life on one canvas: a gallery pick, then opacity,
 * size, rotation and alignment edits, then deletion, a camera shot, and a pick from the recents on
 * a second canvas. Size and place edits are judged on the bounds returned by drawn(), in screen
 * pixels with a 2-pixel tolerance. The gallery and camera steps also fill the recents folder, and
 * the final recents step depends on it holding exactly those two pictures. The helper edge picks
 * which side or midpoint of a span each alignment is compared on.
 */
package com.evtalor.canvas;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.evtalor.canvas.CanvasScreen.drawn;
import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.touch;
import static com.evtalor.canvas.CanvasScreen.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An image watermark from the gallery, edited with the image menu; then one from the camera and
 * one from the recents. Gallery and camera pictures are saved to the recents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ImageWatermarkTest {

    @After
    public void tearDown() {
        CanvasScreen.close();
    }

    @Test
    public void galleryCameraAndRecents() throws Exception {
        CanvasActivity canvas = CanvasScreen.open(800, 600);
        // A 300×200 red PNG in the cache acts as the picked logo, and its width of 300 identifies
        // it on the canvas.
        File logo = TestMedia.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png"), 300, 200, Color.RED);

        // Gallery: the pick intent, answered with the chosen picture.
        CanvasScreen.pickFromGallery(canvas, logo);
        WatermarkImageView image = CanvasScreen.imageView(canvas);
        assertEquals(canvas.findViewById(R.id.layoutForAddingWatermarksOnRuntime), image.getParent());
        assertEquals(300, image.getDrawable().getIntrinsicWidth());
        assertEquals("image", CanvasScreen.watermarks(canvas).get(0).getStrWatermarkTypeName());
        assertEquals(Collections.singletonList("camera_library_facebook_catalog_recent"), CanvasScreen.kinds(canvas));
        File recents = Common.getT_RecentySavedWatermarkImages(canvas);
        assertEquals(1, recents.list().length);
        // The saved recent must equal the logo byte for byte.
        assertArrayEquals(Files.readAllBytes(logo.toPath()), Files.readAllBytes(recents.listFiles()[0].toPath()));
        assertEquals(1, Common.getT_RecentySavedWatermarkImages_Thumbnail(canvas).list().length);

        // Opacity.
        tap(canvas, R.id.btnMinusOpacityImageWatermarkMenu);
        tap(canvas, R.id.btnMinusOpacityImageWatermarkMenu);
        // After two taps on minus, alpha stands at 0.9, and the same value must reach three
        // places: the view, the template data keyed by the view's id, and the label as a whole
        // percent.
        assertEquals(0.9f, image.getAlpha(), 0.001f);
        assertEquals(0.9f, CanvasScreen.templateData(canvas).get(image.getId()).imgAlpha, 0.001f);
        assertEquals("90", ((TextView) canvas.findViewById(R.id.textImageWatermarkOpacityValue)).getText().toString());

        // Resize with the slider, about the picture's centre.
        tap(canvas, R.id.btnResizeImageWatermarkMenu);
        SeekBar slider = canvas.findViewById(R.id.seekBarRotateImageWatermarkValue);
        RectF before = drawn(image);
        // Gives the x of the quarter point of the track, which runs between the paddings. For
        // example, a 340 px bar with 10 px padding on each side gives 10 + 320/4 = 90.
        float quarter = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 4f;
        // A drag from the track's middle back to its quarter point leaves the progress near a
        // quarter of the maximum.
        touch(slider, MotionEvent.ACTION_DOWN, quarter * 2, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, quarter, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, quarter, slider.getHeight() / 2f);
        float ratio = (float) slider.getProgress() / slider.getMax();
        RectF after = drawn(image);
        // The expected scale is 1.9·ratio + 0.1, which runs from 0.1× at progress 0 to 2× at the
        // maximum. At a ratio of 0.25 the width becomes 0.575 of before. The centre checks show
        // that resizing keeps the picture's centre in place.
        assertEquals(before.width() * (1.9f * ratio + 0.1f), after.width(), 2);
        assertEquals(before.centerX(), after.centerX(), 2);
        assertEquals(before.centerY(), after.centerY(), 2);

        // Rotation by the wheel, by a typed angle, and with two fingers.
        tap(canvas, R.id.btnRotateImageWatermarkMenu);
        View wheel = canvas.findViewById(R.id.imageRotateImageWatermark);
        // The drag presses at the wheel's middle near its top, then makes twelve moves of 5 px
        // each to the left, 60 px in all. The test fixes no particular angle, only that the label
        // and the view agree within half a degree.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, 10);
        for (int step = 1; step <= 12; step++) {
            touch(wheel, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2f - 5 * step, 10);
        }
        TextView angle = canvas.findViewById(R.id.textImageRotationValue);
        assertEquals(Float.parseFloat(angle.getText().toString()), CanvasScreen.angle(image), 0.5f);
        // A tap on the angle label opens text entry, and the typed 90 sets the angle exactly.
        tap(angle);
        type(canvas, "90");
        assertEquals("90", angle.getText().toString());
        assertEquals(90, CanvasScreen.angle(image), 0.5f);
        PointF centre = new PointF(drawn(image).centerX(), drawn(image).centerY());
        touch(image, MotionEvent.ACTION_DOWN, centre.x, centre.y);
        // The second finger goes down with pointer index 1 in the action's index bits. Both
        // pointers' coordinates are passed, 100 px either side of the centre on one horizontal
        // line.
        touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centre.x - 100, centre.y, centre.x + 100, centre.y);
        // Moving the fingers to (−100, −100) and (+100, +100) from the centre turns the line
        // between them from 0° to 45°, a rise of 200 over a run of 200. After this gesture the
        // test expects an angle of 45.
        touch(image, MotionEvent.ACTION_MOVE, centre.x - 100, centre.y - 100, centre.x + 100, centre.y + 100);
        touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), centre.x - 100, centre.y - 100, centre.x + 100, centre.y + 100);
        touch(image, MotionEvent.ACTION_UP, centre.x - 100, centre.y - 100);
        assertEquals(45, CanvasScreen.angle(image), 0.5f);
        assertEquals("45", angle.getText().toString());

        // The seven alignments put the picture's (rotated) bounds on the canvas' edges and centre.
        View photo = canvas.findViewById(R.id.imageViewCanvas);
        tap(canvas, R.id.btnAlignImageWatermarkMenu);
        // Each row holds a button id, then a horizontal and a vertical selector for edge(): −1
        // means the low edge, 0 the midpoint and 1 the high edge. For example, the TopRight row
        // expects the bounds' right side on the photo's right and their top on the photo's top.
        int[][] places = {
                {R.id.btnImageWatermarkAlignTopLeft, -1, -1}, {R.id.btnImageWatermarkAlignCenterVertical, 0, -1},
                {R.id.btnImageWatermarkAlignTopRight, 1, -1}, {R.id.btnImageWatermarkAlignCenter, 0, 0},
                {R.id.btnImageWatermarkAlignBottomLeft, -1, 1}, {R.id.btnImageWatermarkAlignCenterHorizontal, 0, 1},
                {R.id.btnImageWatermarkAlignBottomRight, 1, 1}};
        // Misses are collected instead of asserted one by one, so a single failure message names
        // every alignment that is off by more than 2 px, together with its bounds.
        StringBuilder wrong = new StringBuilder();
        for (int[] place : places) {
            tap(canvas, place[0]);
            RectF bounds = drawn(image);
            // The photo view's layout edges are compared with the image's drawn bounds, which
            // after the 45° rotation are the rotated box.
            if (Math.abs(edge(photo.getLeft(), photo.getRight(), place[1]) - edge(bounds.left, bounds.right, place[1])) > 2
                    || Math.abs(edge(photo.getTop(), photo.getBottom(), place[2]) - edge(bounds.top, bounds.bottom, place[2])) > 2) {
                wrong.append(canvas.getResources().getResourceEntryName(place[0])).append(' ').append(bounds).append("; ");
            }
        }
        assertEquals("", wrong.toString());

        tap(canvas, R.id.btnDeleteImageWatermark);
        assertTrue(CanvasScreen.watermarks(canvas).isEmpty());
        assertTrue(CanvasScreen.kinds(canvas).isEmpty());
        // After deletion the image is gone from the watermark list and the kinds, and its view is
        // detached from its layout.
        assertNull(image.getParent());

        // Camera: the camera app writes its photo where the capture intent says.
        tap(canvas, R.id.btnCamera);
        ShadowActivity.IntentForResult capture = shadowOf(canvas).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app. It writes a 240×320 green photo into the camera images
        // folder, under the file name taken from the EXTRA_OUTPUT Uri, then returns RESULT_OK with
        // no data intent. The app must therefore load the photo from that location.
        TestMedia.photo(new File(Common.getT_EzyWaterMarCameraImages(canvas), output.getLastPathSegment()), 240, 320, Color.GREEN);
        shadowOf(canvas).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The picture appears later, so await polls until the image view exists.
        Host.await("the image watermark", () -> CanvasScreen.imageView(canvas) != null);
        assertEquals(240, CanvasScreen.imageView(canvas).getDrawable().getIntrinsicWidth());
        // The camera photo joins the logo in the recents, making two. Its thumbnail may be written
        // later, so that count is awaited.
        assertEquals(2, recents.list().length);
        Host.await("two recent thumbnails", () -> Common.getT_RecentySavedWatermarkImages_Thumbnail(canvas).list().length == 2);

        // Recents, on the next canvas: the newest recent (the camera photo) is added, and not saved again.
        CanvasActivity next = CanvasScreen.start(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"));
        tap(next, R.id.btnRecent);
        RecyclerView list = next.findViewById(R.id.recyclerMenuRecentsList);
        Host.await("two recents listed", () -> list.getChildCount() == 2);
        // Child 0 is the camera photo, the newest recent, as its width of 240 below confirms.
        tap(list.getChildAt(0).findViewById(R.id.rootView));
        Host.await("the recent image watermark", () -> CanvasScreen.imageView(next) != null);
        assertEquals(240, CanvasScreen.imageView(next).getDrawable().getIntrinsicWidth());
        assertEquals("recent", CanvasScreen.watermarks(next).get(0).getStrWatermarkTypeName());
        assertEquals(Arrays.asList("camera_library_facebook_catalog_recent"), CanvasScreen.kinds(next));
        // The count stays at two, so adding from the recents saves no further copy.
        assertEquals(2, recents.list().length);
    }

    /** The low edge (-1), the middle (0) or the high edge (1) of a span. */
    private static float edge(float low, float high, int which) {
        // For example, edge(0, 800, 0) = 400 and edge(0, 800, -1) = 0; any negative or positive
        // which gives the low or high end.
        return which < 0 ? low : which > 0 ? high : (low + high) / 2f;
    }
}
