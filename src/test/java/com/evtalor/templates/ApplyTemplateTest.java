package com.evtalor.templates;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.io.File;

import static com.evtalor.canvas.CanvasScreen.imageView;
import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.textView;
import static com.evtalor.canvas.CanvasScreen.watermarks;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: a template applied from the canvas menu's Templates tab brings back its text and image;
 * in the lite app every template but the first is locked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyTemplateTest {

    @After
    public void tearDown() {
        Host.freshSettings();
    }

    @Test
    public void templatesTabAppliesTheFirstAndLocksTheRest() throws Exception {
        Activity home = home();
        long now = System.currentTimeMillis();
        File logo = TestMedia.photo(new File(app().getExternalCacheDir(), "logo.png"), 120, 80, Color.RED);
        savedTemplate("Template_1", "First", "01-02-2024", "first", Color.RED, now - 60_000, logo);
        savedTemplate("Template_2", "Second", "01-01-2024", "second", Color.GREEN, now - 120_000);
        CanvasActivity canvas = photoCanvas(home, photo("photo.jpg", Color.BLUE));

        tap(canvas.findViewById(R.id.btnAddWatermarkMenu));
        tap(canvas.findViewById(R.id.btnTemplate));
        ViewGroup tab = canvas.findViewById(R.id.recyclerMenuTemplatesList);
        Host.await("two templates listed", () -> tab.getChildCount() == 2);
        assertEquals("First", rowName(rows(tab).get(0), R.id.textTemplateName));
        assertEquals(View.GONE, rows(tab).get(0).findViewById(R.id.imageBlock).getVisibility());
        assertEquals(View.VISIBLE, rows(tab).get(1).findViewById(R.id.imageBlock).getVisibility());

        // The locked one offers the pro app and applies nothing.
        tap(rows(tab).get(1));
        assertEquals(canvas.getString(R.string.ID_BUY_PRO_VERSION), alertMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(watermarks(canvas).isEmpty());

        tap(rows(tab).get(0));
        Host.await("the template's watermarks", () -> textView(canvas) != null && imageView(canvas) != null);
        TextView text = textView(canvas);
        assertEquals("first", text.getText().toString());
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
        assertEquals(44f, text.getTextSize(), 0.01);
        assertEquals(-20f, text.getRotation(), 0.01);
        assertEquals(0.7f, text.getAlpha(), 0.01);
        assertEquals(30f, text.getX(), 0.01);
        assertEquals(120f, text.getY(), 0.01);
        ImageView image = imageView(canvas);
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        assertArrayEquals(new float[]{1, 0, 60, 0, 1, 150, 0, 0, 1}, matrix, 0.001f);
        assertEquals(0.6f, image.getAlpha(), 0.001);
        // rect_scale is left, right, top, bottom.
        assertEquals(new RectF(60, 150, 180, 230), watermarks(canvas).get(0).getObjRectFImaveView());
        Host.screenshot(canvas, "template-applied-from-tab");
    }
}
