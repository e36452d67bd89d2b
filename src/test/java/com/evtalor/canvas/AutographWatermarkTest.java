package com.evtalor.canvas;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

import static com.evtalor.canvas.CanvasScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Strokes drawn on the autograph sheet become an image watermark, a trimmed PNG of the signature.
 * An empty sheet is refused; Save is locked in lite, and its upgrade prompt opens the Play Store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AutographWatermarkTest {

    @After
    public void tearDown() {
        CanvasScreen.close();
    }

    @Test
    public void drawApplyAndLockedSave() throws Exception {
        CanvasActivity canvas = CanvasScreen.open(800, 600);
        tap(canvas, R.id.btnSignature);
        Dialog sheet = CanvasScreen.latestDialog();

        tap(sheet.findViewById(R.id.btnApply));
        Host.await("the autograph message", () -> CanvasScreen.latestDialog() != sheet);
        assertEquals(canvas.getString(R.string.ID_DONE_AUTOGRAPH_ERROR),
                ((TextView) CanvasScreen.latestDialog().findViewById(android.R.id.message)).getText().toString());
        CanvasScreen.latestDialog().dismiss();

        // Save is for the paid app: the upgrade dialog, whose Buy button opens the Play Store.
        tap(sheet.findViewById(R.id.btnSave));
        AlertDialog upgrade = (AlertDialog) CanvasScreen.latestDialog();
        assertEquals(canvas.getString(R.string.ID_BUY_PRO_VERSION), ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        tap(upgrade.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent store = shadowOf(canvas).getNextStartedActivity();
        assertEquals("market://details?id=com.evtalor.ezywatermarkpro", store.getDataString());
        assertEquals(0, Common.getT_Autograph(canvas).list().length);
        upgrade.dismiss();

        // Two strokes on the drawing area, then Apply.
        View pad = ((ViewGroup) sheet.findViewById(R.id.rlAutographCanvas)).getChildAt(0);
        CanvasScreen.stroke(pad, 100, 200, 300, 260);
        CanvasScreen.stroke(pad, 150, 300, 420, 220);
        tap(sheet.findViewById(R.id.btnApply));
        Host.await("the autograph watermark", () -> CanvasScreen.imageView(canvas) != null);
        assertFalse(sheet.isShowing());

        File[] signatures = Common.getT_AutographTemprory(canvas).listFiles();
        assertEquals(1, signatures.length);
        assertTrue(signatures[0].getName().matches("SignatureTemp\\d+\\.png"));
        Bitmap signature = TestMedia.decode(signatures[0]);
        // Trimmed to the strokes: about 320 x 100 px plus the pen, in the pen's colour.
        assertTrue(signature.getWidth() >= 320 && signature.getWidth() < 360);
        assertTrue(signature.getHeight() >= 100 && signature.getHeight() < 140);
        assertEquals(canvas.getColor(R.color.autograph_color) | 0xFF000000, inkColour(signature));

        assertEquals(signature.getWidth(), CanvasScreen.imageView(canvas).getDrawable().getIntrinsicWidth());
        assertEquals("autograph", CanvasScreen.watermarks(canvas).get(0).getStrWatermarkTypeName());
        assertEquals(Collections.singletonList("autograph"), CanvasScreen.kinds(canvas));
        assertEquals(0, Common.getT_RecentySavedWatermarkImages(canvas).list().length);
    }

    /** The colour of the most opaque pixel: the middle of a stroke. */
    private static int inkColour(Bitmap bitmap) {
        int best = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > Color.alpha(best)) best = pixel;
            }
        }
        return best;
    }
}
