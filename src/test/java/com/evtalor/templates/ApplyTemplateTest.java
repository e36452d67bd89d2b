/*
 * These tests save a template to disk through TemplateSteps, open a blue photo on the canvas, open
 * the add-watermark menu's Templates tab and tap its only row. They then check the watermarks the
 * canvas gets back. The second test first rewrites template.json so that its info array holds two
 * texts ahead of the image. It shows that lite keeps only the first text, still adds the image and
 * closes its progress dialog. Settings are reset after each test.
 */
package com.evtalor.templates;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.evtalor.canvas.CanvasScreen.imageView;
import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.textView;
import static com.evtalor.canvas.CanvasScreen.watermarks;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job 3: a template applied from the canvas menu's Templates tab brings back its text and image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyTemplateTest {

    @After
    public void tearDown() {
        // Settings are reset after each test, so saved templates and flags do not reach the next
        // test.
        Host.freshSettings();
    }

    @Test
    public void templatesTabAppliesATemplate() throws Exception {
        Activity home = home();
        File logo = TestMedia.photo(new File(app().getExternalCacheDir(), "logo.png"), 120, 80, Color.RED);
        // The saved template is listed under the name First, and its text watermark reads first,
        // with a red 120x80 logo as its image.
        savedTemplate("Template_1", "First", "01-02-2024", "first", Color.RED, System.currentTimeMillis(), logo);
        CanvasActivity canvas = photoCanvas(home, photo("photo.jpg", Color.BLUE));

        tap(canvas.findViewById(R.id.btnAddWatermarkMenu));
        tap(canvas.findViewById(R.id.btnTemplate));
        ViewGroup tab = canvas.findViewById(R.id.recyclerMenuTemplatesList);
        // The tab fills in later, so the test waits for its single row before reading the name.
        Host.await("the template listed", () -> tab.getChildCount() == 1);
        assertEquals("First", rowName(rows(tab).get(0), R.id.textTemplateName));

        tap(rows(tab).get(0));
        // Applying the template adds watermarks later; the wait ends once both a text view and an
        // image view are on the canvas.
        Host.await("the template's watermarks", () -> textView(canvas) != null && imageView(canvas) != null);
        assertEquals("first", textView(canvas).getText().toString());
        // rect_scale is left, right, top, bottom.
        assertEquals(new RectF(60, 150, 180, 230), watermarks(canvas).get(0).getObjRectFImaveView());
    }

    /** Lite takes a template's first text only, and goes on to the image after the second. */
    @Test
    public void liteSkipsASecondTextAndGoesOnToTheImage() throws Exception {
        Activity home = home();
        File logo = TestMedia.photo(new File(app().getExternalCacheDir(), "logo.png"), 120, 80, Color.RED);
        File folder = savedTemplate("Template_1", "Two texts", "01-02-2024", "first", Color.RED, System.currentTimeMillis(), logo);
        JSONObject template = json(folder);
        JSONArray info = template.getJSONArray("info");
        // The image entry moves from index 1 to 2, and a copy of the first text, retexted to
        // second, takes index 1, giving text, text, image.
        info.put(2, info.getJSONObject(1));
        // Copying through toString makes a separate object, so setting second leaves the first
        // entry's text untouched.
        info.put(1, new JSONObject(info.getJSONObject(0).toString()).put("text", "second"));
        Files.write(new File(folder, "template.json").toPath(), template.toString().getBytes(StandardCharsets.UTF_8));
        CanvasActivity canvas = photoCanvas(home, photo("photo.jpg", Color.BLUE));

        tap(canvas.findViewById(R.id.btnAddWatermarkMenu));
        tap(canvas.findViewById(R.id.btnTemplate));
        ViewGroup tab = canvas.findViewById(R.id.recyclerMenuTemplatesList);
        Host.await("the template listed", () -> tab.getChildCount() == 1);
        tap(rows(tab).get(0));
        Host.await("the template's image", () -> imageView(canvas) != null);
        assertEquals("first", textView(canvas).getText().toString());
        // Two watermarks: the first text and the image, with the second text skipped.
        assertEquals(2, watermarks(canvas).size());
        // The progress dialog, read by reflection from the progDailog field, must be closed,
        // showing the apply finished after the skip.
        assertFalse(((Dialog) ReflectionHelpers.getField(canvas, "progDailog")).isShowing());
    }
}
