package com.evtalor.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video lite's logo rule: the watermark_video_lite logo lies over the canvas, and goes into the
 * exported overlay, until RemoveLogo is bought; Home copies the purchase into Settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class VideoLogoTest {

    @Before
    public void freshSettings() {
        Host.freshSettings();
    }

    @After
    public void unpaid() {
        Host.freshSettings();
        Host.unpaid();
    }

    @Test
    public void liteLogoStaysUntilRemoveLogoIsBought() throws Exception {
        VideoSteps.grantStorage();
        File source = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4"), 320, 240, 1);

        CanvasActivity canvas = VideoSteps.openVideoCanvas(Host.launch(), source);
        assertTrue("logo while unpaid", logoOnCanvas(canvas));
        VideoSteps.end(canvas);

        // RemoveLogo is bought; on the next start Home copies the purchase into Settings.
        BillingClient.setOwnedSkusForTesting(BillingClient.SkuType.INAPP, "com.evtalor.ezywatermark.removelogo");
        Activity home = Host.launch();
        Host.idle();
        assertEquals("Yes", Settings.get().getRemoveLogo());

        canvas = VideoSteps.openVideoCanvas(home, source);
        assertFalse("logo after the purchase", logoOnCanvas(canvas));
        // Nor is it in the overlay that the export burns into the video.
        VideoSteps.addText(canvas, "AB");
        canvas.findViewById(R.id.btnExport).performClick();
        Host.idle();
        Intent export = shadowOf(canvas).getNextStartedActivity();
        Bitmap overlay = TestMedia.decode(new File(export.getStringExtra("videoImagePath")));
        View video = canvas.findViewById(R.id.imageViewCanvas);
        assertEquals(video.getWidth(), overlay.getWidth());
        // The overlay is the canvas cut out of the screen, centred in CommonMethods' screen size.
        int top = video.getTop() - (CommonMethods.fScreenHeight - video.getHeight()) / 2;
        assertFalse("logo in the exported overlay", VideoSteps.logoShown(overlay, new Rect(0, top, video.getWidth(), top + video.getHeight())));
        VideoSteps.end(canvas);
    }

    private static boolean logoOnCanvas(Activity canvas) {
        View video = canvas.findViewById(R.id.imageViewCanvas);
        return VideoSteps.logoShown(VideoSteps.draw(canvas.findViewById(R.id.layoutForAddingWatermarksOnRuntime)),
                new Rect(video.getLeft(), video.getTop(), video.getRight(), video.getBottom()));
    }
}
