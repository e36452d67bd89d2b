/*
 * Drives the canvas screen under Robolectric. The test adds one text watermark from the menu,
 * types into it, and then uses each text tool in turn: font, text colour, shadow, opacity, a
 * two-finger pinch, the Resize slider, the rotation wheel, a typed angle, the seven alignments,
 * and finally delete. After each edit it checks the TextView, the TemplateData kept for that
 * view's id, and Settings, so all three must stay in step. The test points Environment's root
 * directory at the parent of the native runtime's font folder, and tearDown restores the real root
 * and closes the screen.
 */
package com.evtalor.canvas;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.FontDetail;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.dialog.FontBottomSheetDialog;
import com.evtalor.ezywatermarklite.templates.TemplateData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.touch;
import static com.evtalor.canvas.CanvasScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A text watermark is added from the menu, typed, and edited with every tool of the text menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class TextWatermarkTest {

    /**
     * Read before the test changes the static root, so tearDown can put back the real value and
     * later tests in the same process don't inherit the font folder's parent.
     */
    private final File systemRoot = Environment.getRootDirectory();

    @After
    public void tearDown() {
        // This runs in @After, so the static field is restored even when an assertion fails
        // partway through the test.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", systemRoot);
        CanvasScreen.close();
    }

    @Test
    public void addTypeAndEditText() throws Exception {
        // The device's system fonts: under this host they are the ones its graphics library loads.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT",
                new File(System.getProperty("robolectric.nativeruntime.fontdir")).getParentFile());
        CanvasActivity canvas = CanvasScreen.open(400, 1000);

        tap(canvas, R.id.btnText);
        assertEquals("Watermark", ((TextView) canvas.findViewById(R.id.etMainTextChangeText)).getText().toString());
        type(canvas, "Hello");
        TextView text = CanvasScreen.textView(canvas);
        assertEquals("Hello", text.getText().toString());
        assertEquals("Hello", Settings.get().getSavedText());
        assertEquals(1, CanvasScreen.watermarks(canvas).size());
        assertEquals(Arrays.asList("text"), CanvasScreen.kinds(canvas));
        // Fetched once and read again after every edit, so the test needs each tool to update this
        // same TemplateData object rather than put a new one in the map.
        TemplateData data = CanvasScreen.templateData(canvas).get(text.getId());

        // Font: the system fonts are listed; the app's own fonts stay behind the purchase row while unpaid.
        tap(canvas, R.id.btnFontTextWatermarkMenu);
        FontBottomSheetDialog fonts = (FontBottomSheetDialog) CanvasScreen.latestDialog();
        RecyclerView list = fonts.findViewById(R.id.recyclerFontsList);
        // The rows are read by reflection only after the list has an adapter.
        Host.await("the font list", () -> list.getAdapter() != null);
        List<FontDetail> rows = ReflectionHelpers.getField(fonts, "arrLstFontDetail");
        // Row 0 has no font name; it is the purchase row, so the scan below starts at 1.
        assertEquals("", rows.get(0).getsFontNames());
        assertTrue(rows.size() > 10);
        // If no row is named ComingSoon, this stays -1 and the await for its view holder below
        // cannot succeed.
        int pick = -1;
        for (int i = 1; i < rows.size(); i++) {
            assertEquals("System", rows.get(i).getsFontType());
            if (rows.get(i).getsFontNames().equals("ComingSoon")) pick = i;
        }
        list.scrollToPosition(pick);
        // Copied into a variable that is never reassigned, because pick changes inside the loop
        // and the lambda cannot capture it.
        int at = pick;
        Host.await("the font row", () -> list.findViewHolderForAdapterPosition(at) != null);
        // Read before the tap, because picking a row closes the dialog, as the next assertion
        // checks.
        String fontPath = rows.get(pick).getsFontPaths();
        tap(list.findViewHolderForAdapterPosition(pick).itemView);
        assertFalse(fonts.isShowing());
        assertEquals(fontPath, data.fontPath);
        assertEquals(fontPath, Settings.get().getSaveTextFont());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());

        // Text colour: a hue from the hue bar, full saturation and brightness from the box.
        tap(canvas, R.id.btnColorTextWatermarkMenu);
        Dialog colours = CanvasScreen.latestDialog();
        View hue = colours.findViewById(R.id.ambilwarna_viewHue);
        View box = colours.findViewById(R.id.ambilwarna_viewSatBri);
        // Half the hue bar's height is expected to give hue 180. With full saturation and
        // brightness from the box corner touched next, that is Color.CYAN (0xFF00FFFF).
        touch(hue, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, hue.getHeight() / 2f);
        touch(box, MotionEvent.ACTION_DOWN, 0, box.getHeight());
        tap(colours.findViewById(R.id.tvDone));
        assertEquals(Color.CYAN, text.getCurrentTextColor());
        assertEquals(Color.CYAN, data.ColorText);
        assertEquals(Color.CYAN, Settings.get().getTextColor());

        // Shadow colour: black, which also switches the shadow on.
        tap(canvas, R.id.btnTextShadowMenu);
        colours = CanvasScreen.latestDialog();
        tap(colours.findViewById(R.id.ambilwarna_warnaBlack));
        tap(colours.findViewById(R.id.tvDone));
        assertEquals(Color.BLACK, text.getShadowColor());
        // A radius of 1 shows that choosing a shadow colour also turned the shadow on.
        assertEquals(1f, text.getShadowRadius(), 0f);
        assertTrue(data.shadow);
        assertTrue(Settings.get().getShadowEnabled());

        // Opacity: two steps down, one up.
        tap(canvas, R.id.btnMinusOpacityTextWatermarkMenu);
        tap(canvas, R.id.btnMinusOpacityTextWatermarkMenu);
        tap(canvas, R.id.btnPlusOpacityTextWatermarkMenu);
        // Two steps down and one up leave the alpha one net step below where it started. 0.95 fits
        // a start of 100 with steps of 5, shown as the whole percentage "95".
        assertEquals(0.95f, text.getAlpha(), 0.001f);
        assertEquals(0.95f, data.textAlpha, 0.001f);
        assertEquals("95", ((TextView) canvas.findViewById(R.id.textOpacityValueTextWatermarkMenu)).getText().toString());

        // Size: two fingers on the text, spread from 100 to 150 px apart.
        View layer = (View) text.getParent();
        // The text's centre in the layer's coordinates, since getX and getY are relative to the
        // text's parent.
        float x = text.getX() + text.getWidth() / 2f, y = text.getY() + text.getHeight() / 2f;
        float size = text.getTextSize();
        touch(layer, MotionEvent.ACTION_DOWN, x, y);
        // The second finger's pointer index, 1, is packed into the action with the index shift,
        // and the two fingers start 100 px apart.
        touch(layer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y);
        // Moving the fingers to 150 px apart gives a spread ratio of 150 / 100 = 1.5, which the
        // text size is expected to follow within 1 px.
        touch(layer, MotionEvent.ACTION_MOVE, x - 75, y, x + 75, y);
        touch(layer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 75, y, x + 75, y);
        touch(layer, MotionEvent.ACTION_UP, x - 75, y);
        assertEquals(1.5f * size, text.getTextSize(), 1f);
        assertEquals(1.5f * size, Settings.get().getTextSize(), 1f);

        // Size by the Resize slider, dragged to a quarter of its track: the text shrinks to its value.
        tap(canvas, R.id.btnResizeTextWatermarkMenu);
        SeekBar slider = canvas.findViewById(R.id.seekBarResizeTextWatermark);
        int width = text.getWidth();
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 4f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 4f, slider.getHeight() / 2f);
        Host.idle();
        // The progress is read back from the slider rather than worked out from the quarter-width
        // touch. The check below only requires it to be above 0 and below the pinched size, so the
        // text shrinks.
        int chosen = slider.getProgress();
        assertTrue(chosen > 0 && chosen < 1.5f * size);
        assertEquals(String.valueOf(chosen), ((TextView) canvas.findViewById(R.id.textResizeTextWatermarkValue)).getText().toString());
        // The text size in px equals the slider's value exactly, with no scaling.
        assertEquals(chosen, text.getTextSize(), 0f);
        assertEquals(chosen, Settings.get().getTextSize(), 0f);
        assertEquals(chosen, data.textSize, 0f);
        assertTrue(text.getWidth() < width);

        // Rotation by the wheel: the dial's value turns the text the other way round.
        tap(canvas, R.id.btnRotateTextWatermarkMenu);
        View wheel = canvas.findViewById(R.id.textWatermarkRotateImage);
        // The drag starts 10 px below the wheel's top centre and moves 5 px left on each of 12
        // steps, ending 60 px left.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, 10);
        for (int step = 1; step <= 12; step++) {
            touch(wheel, MotionEvent.ACTION_MOVE, wheel.getWidth() / 2f - 5 * step, 10);
        }
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() / 2f - 60, 10);
        TextView angle = canvas.findViewById(R.id.textTextRotationValue);
        int dialled = Integer.parseInt(angle.getText().toString());
        assertTrue(dialled > 0 && dialled < 20);
        // The view turns opposite to the dial, and data.rotation stores that negated angle as an
        // int.
        assertEquals(-dialled, text.getRotation(), 0f);
        assertEquals(-dialled, data.rotation);

        // Rotation by a typed angle.
        tap(angle);
        // Tapping the angle label lets a typed value replace it: "45" turns the text to -45
        // degrees.
        type(canvas, "45");
        assertEquals("45", angle.getText().toString());
        assertEquals(-45f, text.getRotation(), 0f);
        assertEquals(-45, data.rotation);

        // The seven alignments put the text's (rotated) bounds on the canvas' edges and centre.
        View photo = canvas.findViewById(R.id.imageViewCanvas);
        tap(canvas, R.id.btnAlignTextWatermarkMenu);
        // Each row holds a button id, a horizontal target and a vertical target (-1 left or top, 0
        // centre, 1 right or bottom). As named, CenterVertical maps to top centre and
        // CenterHorizontal to bottom centre.
        int[][] expected = {
                {R.id.btnTextWatermarkAlignTopLeft, -1, -1}, {R.id.btnTextWatermarkAlignCenterVertical, 0, -1},
                {R.id.btnTextWatermarkAlignTopRight, 1, -1}, {R.id.btnTextWatermarkAlignCenter, 0, 0},
                {R.id.btnTextWatermarkAlignBottomLeft, -1, 1}, {R.id.btnTextWatermarkAlignCenterHorizontal, 0, 1},
                {R.id.btnTextWatermarkAlignBottomRight, 1, 1}};
        // Mismatches are collected instead of asserted one by one, so a single run reports every
        // alignment that misses.
        StringBuilder wrong = new StringBuilder();
        for (int[] place : expected) {
            tap(canvas, place[0]);
            Rect bounds = new Rect();
            // The hit rect covers the text as rotated by -45 degrees, in its parent's coordinates.
            text.getHitRect(bounds);
            String where = canvas.getResources().getResourceEntryName(place[0]) + " " + bounds;
            // Example for TopLeft (-1, -1): photo.getLeft() is compared with bounds.left and
            // photo.getTop() with bounds.top, each within 2 px.
            if (Math.abs(edge(photo.getLeft(), photo.getRight(), place[1]) - edge(bounds.left, bounds.right, place[1])) > 2
                    || Math.abs(edge(photo.getTop(), photo.getBottom(), place[2]) - edge(bounds.top, bounds.bottom, place[2])) > 2) {
                wrong.append(where).append(" on ").append(photo.getLeft()).append(',').append(photo.getTop()).append(',').append(photo.getRight()).append(',').append(photo.getBottom()).append("; ");
            }
        }
        assertEquals("", wrong.toString());

        // Delete must empty the watermark list, the kinds and the template map, and detach the
        // text's layer from its parent.
        tap(canvas, R.id.btnDeleteTextWatermark);
        assertTrue(CanvasScreen.watermarks(canvas).isEmpty());
        assertTrue(CanvasScreen.kinds(canvas).isEmpty());
        assertTrue(CanvasScreen.templateData(canvas).isEmpty());
        assertNull(layer.getParent());
    }

    /** The low edge (-1), the middle (0) or the high edge (1) of a span. */
    private static float edge(int low, int high, int which) {
        // For the span 100 to 300: -1 gives 100, 1 gives 300, and 0 gives (100 + 300) / 2 = 200.
        return which < 0 ? low : which > 0 ? high : (low + high) / 2f;
    }
}
