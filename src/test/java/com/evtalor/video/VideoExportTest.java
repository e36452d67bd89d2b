package com.evtalor.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.ExportOrSaveActivity;
import com.evtalor.ezywatermarklite.newdesign.services.WatermarkVideoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video lite, one video: on the video canvas (its player is VideoPickTest's) a text and an image
 * watermark are added and exported; WatermarkVideoService burns them and the lite logo into a new
 * video, reporting to Home's GeneratingVideoDialog, and its result notification opens Home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class VideoExportTest {

    @Before
    @After
    public void freshSettings() {
        Host.freshSettings();
    }

    @Test
    public void canvasVideoIsWatermarkedThroughTheServiceWithTheLiteLogo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoSteps.grantStorage();
        File source = TestMedia.video(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4"), 320, 240, 2);
        File logoImage = TestMedia.photo(new File(Environment.getExternalStorageDirectory(), "Pictures/logo.png"), 60, 40, Color.BLUE);
        CanvasActivity canvas = VideoSteps.openVideoCanvas(Host.launch(), source);

        View video = canvas.findViewById(R.id.imageViewCanvas);
        RectF logoOnScreen = new RectF(VideoSteps.logoPlace(new Rect(video.getLeft(), video.getTop(), video.getRight(), video.getBottom()),
                CommonMethods.dpToPx(10, app)));
        TextView text = VideoSteps.addText(canvas, "AB");
        VideoSteps.addGalleryImage(canvas, logoImage);
        ImageView image = (ImageView) VideoSteps.findImageWatermark(canvas);
        RectF imageOnScreen = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(imageOnScreen);
        RectF textOnScreen = new RectF(text.getX(), text.getY(), text.getX() + text.getWidth(), text.getY() + text.getHeight());
        float canvasWidth = video.getWidth(), canvasHeight = video.getHeight();

        // Export: ExportOrSaveActivity starts WatermarkVideoService for this one video.
        canvas.findViewById(R.id.btnExport).performClick();
        Host.idle();
        Activity export = Host.startNext(canvas);
        assertTrue(export instanceof ExportOrSaveActivity);
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(WatermarkVideoService.class.getName(), serviceIntent.getComponent().getClassName());

        // The system lists the service as running. The user goes back from the export screen and
        // leaves the canvas (confirming that its watermarks go): Home shows the video dialog.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = serviceIntent.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        export.onBackPressed();
        VideoSteps.end(export);
        canvas.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Activity home = Host.startNext(canvas);
        assertTrue(home instanceof HomeScreen);
        VideoSteps.end(canvas);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ProgressBar bar = dialog.findViewById(R.id.progressVideoMerging);
        assertNotNull(bar);
        assertTrue(dialog.isShowing());

        // The host runs the started service; the composer works on its own thread and its
        // broadcasts reach the dialog: progress in whole percent, then completion.
        ServiceController<WatermarkVideoService> service =
                Robolectric.buildService(WatermarkVideoService.class, serviceIntent).create().startCommand(0, 1);
        int progressSeen = 0;
        long end = System.currentTimeMillis() + 60_000;
        while (dialog.isShowing()) {
            assertTrue("timed out waiting for the video", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
                progressSeen = dialog.isShowing() ? Math.max(progressSeen, bar.getProgress()) : progressSeen;
            }
        }
        assertTrue("progress seen by the dialog: " + progressSeen, progressSeen >= 90);
        assertEquals(100, bar.getProgress());
        // The service stops itself and posts the result notification from the composer's thread.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.await("the result notification", () -> shadowOf(notifications).getNotification(2) != null);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The watermarked video was written to the app's video export folder, with its sound.
        String written = null;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("onCompleted".equals(broadcast.getStringExtra("listenerType"))) {
                written = broadcast.getStringExtra("resultVideoPath");
            }
        }
        File output = new File(written);
        assertTrue(output.isFile());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/eZyWatermark/WatermarkVideos"), output.getParentFile());
        TestMedia.ffmpeg("-i", output.getAbsolutePath(), "-map", "0:a:0", "-f", "null", "-");

        // A frame: the text, the image and the lite logo where the canvas had them; elsewhere the source.
        Bitmap frame = TestMedia.frame(output, 1.0), sourceFrame = TestMedia.frame(source, 1.0);
        Rect textInVideo = VideoSteps.toVideo(textOnScreen, canvasWidth, canvasHeight, 320, 240);
        double white = VideoSteps.newWhite(frame, sourceFrame, textInVideo);
        assertTrue("white text pixels in the text box: " + white, white > 0.05);
        Rect imageInVideo = VideoSteps.toVideo(imageOnScreen, canvasWidth, canvasHeight, 320, 240);
        VideoSteps.assertColour("image watermark", Color.BLUE, frame, VideoSteps.inner(
                new Rect(imageInVideo.centerX(), imageInVideo.centerY(), imageInVideo.right, imageInVideo.bottom)));
        VideoSteps.assertLogo("lite logo", frame, sourceFrame,
                VideoSteps.inner(VideoSteps.toVideo(logoOnScreen, canvasWidth, canvasHeight, 320, 240)));
        VideoSteps.assertShowsSource("elsewhere", frame, sourceFrame, new Rect(200, 150, 300, 225));

        // The result notification opens Home.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(HomeScreen.class.getName(), opened.getComponent().getClassName());
        assertTrue(Host.start(opened) instanceof HomeScreen);
    }
}
