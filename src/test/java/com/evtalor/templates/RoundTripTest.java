/*
 * Builds a template on the canvas with a text and an image watermark whose font, colour, opacity
 * and rotation are all changed from their defaults. It saves the template, applies it from the
 * list, and compares every property of the applied watermarks with the originals. A fake system
 * root holding one font file is installed through Environment's static field so the font dialog
 * has a system-font row. tearDown puts the real root back.
 */
package com.evtalor.templates;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static com.evtalor.canvas.CanvasScreen.imageView;
import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.textView;
import static com.evtalor.canvas.CanvasScreen.type;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Save, then apply: the template brings back the canvas it was saved from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundTripTest {

    /**
     * Captured when the test object is built, before the test replaces the static root, so
     * tearDown has the real value to restore.
     */
    private final File systemRoot = Environment.getRootDirectory();

    @After
    public void tearDown() {
        // DIR_ANDROID_ROOT is static, so without this restore the fake root would outlive the
        // test.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", systemRoot);
        Host.freshSettings();
    }

    @Test
    public void savedTemplateAppliedFromTheListMatchesTheCanvas() throws Exception {
        Activity list = templateList(home());
        // The device's system fonts: one font file under a system root.
        File system = new File(app().getCacheDir(), "system");
        // Robolectric's native graphics runtime names its font folder in this system property; one
        // of its fonts is borrowed as the device font.
        File fontDir = new File(System.getProperty("robolectric.nativeruntime.fontdir"));
        new File(system, "fonts").mkdirs();
        Files.copy(new File(fontDir, "DroidSansMono.ttf").toPath(), new File(system, "fonts/DroidSansMono.ttf").toPath());
        // Environment.getRootDirectory reads this field, so the app looks for system fonts under
        // the cache folder's fonts directory.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_ROOT", system);

        CanvasActivity canvas = newTemplateFromLibrary(list,
                () -> tap(list.findViewById(R.id.WM_TemplateScreen_FloatingButton)), photo("bg.jpg", Color.BLUE));
        TextView text = addText(canvas);
        type(canvas, "Round trip");
        // Measured before the font change, so the width check later can prove the new font took
        // effect.
        float defaultWidth = text.getPaint().measureText("Round trip");
        // Font: the system font; colour: black; opacity two steps down; rotation 30.
        tap(canvas.findViewById(R.id.btnFontTextWatermarkMenu));
        Dialog fonts = ShadowDialog.getLatestDialog();
        RecyclerView fontList = fonts.findViewById(R.id.recyclerFontsList);
        // The font rows fill in after the dialog opens. Position 1 is the row for the system font
        // copied in above.
        Host.await("the system font row", () -> fontList.findViewHolderForAdapterPosition(1) != null);
        tap(fontList.findViewHolderForAdapterPosition(1).itemView);
        tap(canvas.findViewById(R.id.btnColorTextWatermarkMenu));
        Dialog colours = ShadowDialog.getLatestDialog();
        tap(colours.findViewById(R.id.ambilwarna_warnaBlack));
        tap(colours.findViewById(R.id.tvDone));
        // Each tap lowers opacity one step, here two steps.
        tap(canvas.findViewById(R.id.btnMinusOpacityTextWatermarkMenu));
        tap(canvas.findViewById(R.id.btnMinusOpacityTextWatermarkMenu));
        tap(canvas.findViewById(R.id.btnRotateTextWatermarkMenu));
        // The rotation value is entered by tapping its box and typing, then the tick applies the
        // menu's settings.
        tap(canvas.findViewById(R.id.textTextRotationValue));
        type(canvas, "30");
        tap(canvas.findViewById(R.id.btnTickTextWatermarkMenu));
        // Image: opacity three steps down, rotation 45.
        ImageView image = addImage(canvas, TestMedia.photo(new File(app().getExternalCacheDir(), "logo.png"), 120, 80, Color.RED));
        tap(canvas.findViewById(R.id.btnMinusOpacityImageWatermarkMenu));
        tap(canvas.findViewById(R.id.btnMinusOpacityImageWatermarkMenu));
        tap(canvas.findViewById(R.id.btnMinusOpacityImageWatermarkMenu));
        tap(canvas.findViewById(R.id.btnRotateImageWatermarkMenu));
        tap(canvas.findViewById(R.id.textImageRotationValue));
        type(canvas, "45");
        tap(canvas.findViewById(R.id.btnTickImageWatermarkMenu));
        // These checks confirm that every edit took hold. Without them, a save that dropped a
        // setting could still match default against default.
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertNotEquals(defaultWidth, text.getPaint().measureText("Round trip"), 0.5f);
        assertNotEquals(0f, text.getRotation(), 0f);
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        // Index 1 of an Android Matrix is the X skew term, which is non-zero only once the image
        // is rotated.
        assertNotEquals(0f, matrix[1], 0f);

        // saveAs returns the list screen the canvas moves on to.
        Activity list2 = saveAs(canvas, "Round trip");
        // The saved template is listed after background reading, so the test waits for exactly one
        // row.
        Host.await("the template listed", () -> ((ViewGroup) list2.findViewById(R.id.recyclerTemplatesList)).getChildCount() == 1);
        tap(((ViewGroup) list2.findViewById(R.id.recyclerTemplatesList)).getChildAt(0));
        CanvasActivity applied = canvasStartedBy(list2);
        // The applied template's watermarks are added after the canvas starts, so both must appear
        // before any comparison.
        Host.await("the template's watermarks", () -> textView(applied) != null && imageView(applied) != null);

        TextView text2 = textView(applied);
        assertEquals("Round trip", text2.getText().toString());
        assertEquals(text.getCurrentTextColor(), text2.getCurrentTextColor());
        assertEquals(text.getTextSize(), text2.getTextSize(), 0.01f);
        // Equal text widths show the system font was restored, not only the size.
        assertEquals(text.getPaint().measureText("Round trip"), text2.getPaint().measureText("Round trip"), 0.01f);
        assertEquals(text.getRotation(), text2.getRotation(), 0.01f);
        assertEquals(text.getAlpha(), text2.getAlpha(), 0.01f);
        assertEquals(text.getX(), text2.getX(), 0.01f);
        assertEquals(text.getY(), text2.getY(), 0.01f);
        ImageView image2 = imageView(applied);
        float[] matrix2 = new float[9];
        image2.getImageMatrix().getValues(matrix2);
        // All nine matrix values must match within 0.01, which covers the image's position, scale
        // and 45-degree rotation together.
        assertArrayEquals(matrix, matrix2, 0.01f);
        assertEquals(image.getAlpha(), image2.getAlpha(), 0.01f);
        // The same intrinsic width shows the applied image is the 120-pixel logo rather than some
        // other drawable.
        assertEquals(image.getDrawable().getIntrinsicWidth(), image2.getDrawable().getIntrinsicWidth());
    }
}
