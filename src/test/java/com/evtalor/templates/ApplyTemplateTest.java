package com.evtalor.templates;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.evtalor.canvas.CanvasScreen.imageView;
import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.textView;
import static com.evtalor.canvas.CanvasScreen.watermarks;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertEquals;

/**
 * Job 3: a template applied from the canvas menu's Templates tab brings back its text and image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyTemplateTest {

    @After
    public void tearDown() {
        Host.freshSettings();
    }

    @Test
    public void templatesTabAppliesATemplate() throws Exception {
        Activity home = home();
        File logo = TestMedia.photo(new File(app().getExternalCacheDir(), "logo.png"), 120, 80, Color.RED);
        savedTemplate("Template_1", "First", "01-02-2024", "first", Color.RED, System.currentTimeMillis(), logo);
        CanvasActivity canvas = photoCanvas(home, photo("photo.jpg", Color.BLUE));

        tap(canvas.findViewById(R.id.btnAddWatermarkMenu));
        tap(canvas.findViewById(R.id.btnTemplate));
        ViewGroup tab = canvas.findViewById(R.id.recyclerMenuTemplatesList);
        Host.await("the template listed", () -> tab.getChildCount() == 1);
        assertEquals("First", rowName(rows(tab).get(0), R.id.textTemplateName));

        tap(rows(tab).get(0));
        Host.await("the template's watermarks", () -> textView(canvas) != null && imageView(canvas) != null);
        assertEquals("first", textView(canvas).getText().toString());
        // rect_scale is left, right, top, bottom.
        assertEquals(new RectF(60, 150, 180, 230), watermarks(canvas).get(0).getObjRectFImaveView());
    }
}
