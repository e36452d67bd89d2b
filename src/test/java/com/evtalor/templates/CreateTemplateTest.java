/*
 * Drives TemplateActivity's new-template flow twice on one list screen and checks that each path
 * opens CanvasActivity in template mode. The first path uses the floating button and a library
 * photo. The second uses the empty-list picture and a camera capture that writes to the address
 * the app chose. assertTemplateCanvas holds the checks both share: the intent flags, the Save
 * label, the shown photo's proportions and an empty watermark list.
 */
package com.evtalor.templates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.watermarks;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: New template on TemplateActivity, from the library or the camera, opens the canvas in template mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateTemplateTest {

    @After
    public void tearDown() {
        // Settings are reset after each test, as home() also does before one, so no choice made
        // here leaks into the next test.
        Host.freshSettings();
    }

    @Test
    public void newTemplateFromLibraryOrCameraOpensTemplateCanvas() throws Exception {
        Activity list = templateList(home());
        // TemplateSteps.photo makes an 800 by 600 picture, which gives the 800, 600 passed to the
        // ratio check below.
        File photo = photo("library.jpg", Color.BLUE);

        CanvasActivity fromLibrary = newTemplateFromLibrary(list,
                () -> tap(list.findViewById(R.id.WM_TemplateScreen_FloatingButton)), photo);
        assertTemplateCanvas(fromLibrary, 800, 600);
        // The library path hands the canvas the picked file's own absolute path.
        assertEquals(photo.getAbsolutePath(), fromLibrary.getIntent().getStringExtra("canvasPicturePath"));

        // The empty-list picture, Camera: the camera app writes the photo where it was asked to.
        tap(list.findViewById(R.id.noTemplateImageView));
        // Item 1 of the source dialog is Camera; item 0, which newTemplateFromLibrary picks, is
        // Library.
        chooseItem(1);
        // The capture request is popped from the plain started-activity queue too. Otherwise
        // canvasStartedBy, which waits on peekNextStartedActivity, would take the camera intent
        // for the canvas.
        shadowOf(list).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // EXTRA_OUTPUT carries the URI where the app expects the camera to store the picture.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 600 by 800 portrait picture, so its ratio differs from the library photo's and proves
        // the canvas shows this one.
        File taken = TestMedia.photo(new File(list.getCacheDir(), "camera-roll.jpg"), 600, 800, Color.GREEN);
        // Writing through the content resolver to the requested URI does what a camera app would
        // do before returning.
        try (OutputStream out = list.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(taken.toPath()));
        }
        // The result Intent is empty because, with EXTRA_OUTPUT set, the app must read the file it
        // named rather than data in the result.
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        CanvasActivity fromCamera = canvasStartedBy(list);
        assertTemplateCanvas(fromCamera, 600, 800);
        String path = fromCamera.getIntent().getStringExtra("canvasPicturePath");
        // Only the prefix is checked, since the file name under the camera-images folder is chosen
        // by the app; the path is the failure message.
        assertTrue(path, path.startsWith(Common.getT_EzyWaterMarCameraImages(list).getAbsolutePath()));
    }

    /** Template mode: the canvas shows the photo, its button reads Save, and no template is loaded. */
    private static void assertTemplateCanvas(CanvasActivity canvas, int width, int height) {
        Intent intent = canvas.getIntent();
        assertTrue(intent.getBooleanExtra("isTemplate", false));
        // Defaults of true make a missing extra fail as surely as a true one.
        assertFalse(intent.getBooleanExtra("isOldTemplate", true));
        assertFalse(intent.getBooleanExtra("SelectTemplate", true));
        assertEquals(canvas.getString(R.string.SAVE), ((TextView) canvas.findViewById(R.id.btnExport)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) canvas.findViewById(R.id.imageViewCanvas)).getDrawable()).getBitmap();
        // Compares width-to-height ratios rather than sizes, because the canvas may scale the
        // photo. For example, 800/600 is 1.333, and any shown bitmap within 0.02 of that passes.
        assertEquals(width / (float) height, shown.getWidth() / (float) shown.getHeight(), 0.02f);
        // A new template starts with no watermarks, unlike an applied one.
        assertTrue(watermarks(canvas).isEmpty());
    }
}
