/*
 * Drives the batch video flow from Home to the saved videos inside Robolectric, passing each
 * activity that a screen starts to the next step through Host.startNext and waiting on view state
 * with Host.await instead of fixed delays. The test reaches the app only through the host: files
 * under the shadowed external storage, rows inserted into the MediaStore through the content
 * resolver, recorded activity and service starts, and the export folder. The steps must run in
 * this order, because later screens read what earlier ones saved, such as the template that the
 * batch screen lists. Output frames are compared with source frames to place the text and the
 * logo.
 */
package com.evtalor.video;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.batch.MediaStoreHost;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.StartBatchWatermarkScreen;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.WaterMarkImagePreviewSlide;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2.PickImageActivityV3;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video lite, a batch of two videos: a template made from the batch screen, the video picker over
 * the device's MediaStore, the video preview pages, and WatermarkVideoService with
 * BatchWatermarkVideo writing one watermarked video per input, with BatchWatermarkVideoDialog
 * showing the progress.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = HostVideoFrames.class)
public class VideoBatchTest {

    /**
     * Runs both before and after the test, so settings left by another test cannot steer this flow
     * and this test's settings do not reach the next one.
     */
    @Before
    @After
    public void freshSettings() {
        Host.freshSettings();
    }

    @Test
    public void twoVideosGetTheTemplateAndTheLiteLogo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoSteps.grantStorage();
        // The device's media store, and free space on its storage (the host's part).
        MediaStoreHost.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,000,000 blocks with 500,000 free and 500,000 available for the storage root,
        // so a StatFs query on that path reports half the storage free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        File ext = Environment.getExternalStorageDirectory();
        // The two videos differ in size, 320x240 and 400x300, so each output can later be matched
        // to its source by its width alone.
        File[] sources = {TestMedia.video(new File(ext, "DCIM/Camera/first.mp4"), 320, 240, 1),
                TestMedia.video(new File(ext, "DCIM/Camera/second.mp4"), 400, 300, 1)};
        for (File video : sources) {
            // Each video gets a row in the video collection, which is how the picker's Camera
            // album comes to list both and read "Camera (2)".
            mediaRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4");
        }
        // The photo's row Uri is kept because it is handed back as the gallery result that becomes
        // the template's background.
        Uri background = mediaRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                TestMedia.photo(new File(ext, "Pictures/background.jpg"), 320, 240, Color.GRAY), "image/jpeg");

        // Home → Batch. No template yet: "no template" → library → the template canvas.
        Activity home = Host.launch();
        home.findViewById(R.id.btnSelectMultipleImageVideo).performClick();
        StartBatchWatermarkScreen batch = (StartBatchWatermarkScreen) Host.startNext(home);
        // The template lists load asynchronously; clicking the no-template text before the
        // progress bar is gone could act on a screen that has not loaded yet.
        Host.await("template lists", () -> batch.findViewById(R.id.progressBarLandscapeTemplates).getVisibility() == View.GONE);
        batch.findViewById(R.id.textNoLandscapeTemplateFound).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 0, 0);
        Host.idle();
        ShadowActivity.IntentForResult gallery = shadowOf(batch).getNextStartedActivityForResult();
        // The gallery start is also taken off the plain started-activity queue, so the peek that
        // follows sees only the canvas start.
        shadowOf(batch).getNextStartedActivity();
        shadowOf(batch).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(background));
        // The canvas start comes after the result has been handled, so the test waits for it
        // instead of reading the queue at once.
        Host.await("the template canvas", () -> shadowOf(batch).peekNextStartedActivity() != null);
        CanvasActivity templateCanvas = (CanvasActivity) Host.startNext(batch);
        Host.await("the background", () -> templateCanvas.findViewById(R.id.imageViewCanvas) != null);

        // A text, then Save with a name: the app writes the template and returns to the batch screen.
        TextView text = VideoSteps.addText(templateCanvas, "AB");
        View canvasView = templateCanvas.findViewById(R.id.imageViewCanvas);
        // The text's box is taken in canvas view coordinates now, together with the canvas size,
        // and is later scaled to video pixels by VideoSteps.toVideo.
        RectF textOnScreen = new RectF(text.getX(), text.getY(), text.getX() + text.getWidth(), text.getY() + text.getHeight());
        float canvasWidth = canvasView.getWidth(), canvasHeight = canvasView.getHeight();
        templateCanvas.findViewById(R.id.btnExport).performClick();
        android.app.Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.editTemplateName)).setText("Batch");
        // Saving stores the template under the name "Batch", which the landscape list must show
        // once the batch screen opens again.
        nameDialog.findViewById(R.id.textSave).performClick();
        Host.await("the batch screen again", () -> shadowOf(templateCanvas).peekNextStartedActivity() != null);
        StartBatchWatermarkScreen batchAgain = (StartBatchWatermarkScreen) Host.startNext(templateCanvas);
        VideoSteps.end(templateCanvas);
        VideoSteps.end(batch);
        // The saved template reaches the list asynchronously, so the test waits for at least one
        // row before reading row 0.
        Host.await("the template", () -> ((RecyclerView) batchAgain.findViewById(R.id.recyclerLandscapeTemplatesList)).getChildCount() > 0);
        RecyclerView landscapes = batchAgain.findViewById(R.id.recyclerLandscapeTemplatesList);
        assertEquals("Batch", ((TextView) landscapes.getChildAt(0).findViewById(R.id.textTemplateName)).getText().toString());
        // Selecting the template here is what Next uses when it opens the picker.
        landscapes.getChildAt(0).findViewById(R.id.rootView).performClick();

        // Next → the video picker: the Camera album, both videos, Done.
        batchAgain.findViewById(R.id.btnNext).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(batchAgain).getNextStartedActivityForResult();
        // The request must carry ShowGallery 2; getIntExtra returns the default 0 when the extra
        // is missing, so an absent extra also fails.
        assertEquals(2, pick.intent.getIntExtra("ShowGallery", 0));
        shadowOf(batchAgain).getNextStartedActivity();
        // Robolectric only records the start, so the picker is built directly from the recorded
        // intent.
        PickImageActivityV3 picker = (PickImageActivityV3) Host.start(pick.intent);
        GridView albums = picker.findViewById(R.id.gridViewAlbum);
        Host.await("albums", () -> albums.getAdapter() != null && albums.getChildCount() > 0);
        assertEquals("Camera (2)", ((TextView) albums.getChildAt(0).findViewById(R.id.textAlbumName)).getText().toString());
        albums.getChildAt(0).performClick();
        GridView videos = picker.findViewById(R.id.gridViewListAlbum);
        // Waits for exactly two cells, one per video row inserted earlier.
        Host.await("the album's videos", () -> videos.getChildCount() == 2);
        videos.getChildAt(0).performClick();
        videos.getChildAt(1).performClick();
        Host.idle();
        assertEquals("2 " + picker.getString(R.string.id_videos_selected),
                ((TextView) picker.findViewById(R.id.textImagesSelectedBottom)).getText().toString());
        // Done is found by its visible text anywhere in the window, and the picker's result code
        // and intent are then passed back to the batch screen by hand.
        findText(picker.getWindow().getDecorView(), picker.getString(R.string.DONE)).performClick();
        shadowOf(batchAgain).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.idle();

        // The preview pages the two videos; a page shows its video's frame under the template and
        // the lite logo (its loading dialog goes when any page has loaded; each page's own
        // progress bar goes when that page has).
        WaterMarkImagePreviewSlide preview = (WaterMarkImagePreviewSlide) Host.startNext(batchAgain);
        // The counter reads the video string, 1, the of string and 2: the first of two pages.
        assertEquals(preview.getString(R.string.id_video) + " 1 " + preview.getString(R.string.id_of) + " 2",
                ((TextView) preview.findViewById(R.id.textImagesCounter)).getText().toString());
        // The latest dialog at this point is the preview's loading dialog; it hides as soon as any
        // page has loaded.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        Host.await("a page", () -> !loading.isShowing());
        View page = firstPage(preview);
        Host.await("the first page", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The page's frame is decoded by the HostVideoFrames shadow from this test's config, which
        // resolves the file descriptor to the real file and extracts the frame.
        ImageView shown = (ImageView) ((ViewGroup) page.findViewById(R.id.rlMainCanvas)).getChildAt(0);
        assertNotNull(shown.getDrawable());
        // The logo check is made on the drawn template container, limited to the bounds of the
        // shown frame.
        assertTrue("logo on the page", VideoSteps.logoShown(VideoSteps.draw(page.findViewById(R.id.rlTemplateContainer)),
                new Rect(shown.getLeft(), shown.getTop(), shown.getRight(), shown.getBottom())));

        // Save: the video dialog shows, and the host runs the service; BatchWatermarkVideo works
        // on its own threads until the success message.
        preview.findViewById(R.id.btnSaveImages).performClick();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The service start is only recorded, so the test builds it and calls startCommand with
        // flags 0 and start id 1 itself.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(WatermarkVideoService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<WatermarkVideoService> service =
                Robolectric.buildService(WatermarkVideoService.class, serviceIntent).create().startCommand(0, 1);
        String success = app.getString(R.string.id_batch_watermark_success_msg_for_video);
        // Comparing against the progress dialog makes sure the wait ends on the later success
        // dialog and not on the progress dialog itself.
        Host.await("the success message", () -> ShadowDialog.getLatestDialog() != progress
                && ShadowDialog.getLatestDialog().isShowing()
                && success.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // Once both videos are done the progress dialog must read (2/2) and its bar 100.
        assertEquals("(2/2)", ((TextView) progress.findViewById(R.id.textPhotosProgress)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBulkWatermark)).getProgress());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // One video per input in the export folder; only written videos go to the media scanner.
        File[] written = new File(ext, "Movies/eZyWatermark/WatermarkVideos").listFiles();
        assertNotNull(written);
        assertEquals(2, written.length);
        // Every scanned path must name an existing file, so paths of failed or unfinished outputs
        // would fail here.
        for (String scanned : ShadowMediaScannerConnection.getSavedPaths()) {
            assertTrue("scanned " + scanned, new File(scanned).isFile());
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(path(written[0]), path(written[1]))));

        // In a frame of each: the template's text and the lite logo; elsewhere its source video.
        for (File output : written) {
            // Both sources are one second long, so 0.5 s falls inside each.
            Bitmap frame = TestMedia.frame(output, 0.5);
            int width = frame.getWidth(), height = frame.getHeight();
            // A 320-wide output is matched with first.mp4 and any other width with second.mp4; the
            // height check that follows confirms the pairing.
            Bitmap source = TestMedia.frame(sources[width == 320 ? 0 : 1], 0.5);
            assertEquals(source.getHeight(), height);
            Rect textInVideo = VideoSteps.toVideo(textOnScreen, canvasWidth, canvasHeight, width, height);
            double white = VideoSteps.newWhite(frame, source, textInVideo);
            assertTrue(output + ": white text pixels in the text box: " + white, white > 0.05);
            // The logo's distance down is 10 dp scaled from the canvas to the video.
            Rect logo = VideoSteps.logoPlace(new Rect(0, 0, width, height), Math.round(CommonMethods.dpToPx(10, app) * height / canvasHeight));
            VideoSteps.assertLogo(output + ": lite logo", frame, source, VideoSteps.inner(logo));
            VideoSteps.assertShowsSource(output + ": elsewhere", frame, source,
                    new Rect(width * 5 / 8, height * 5 / 8, width * 15 / 16, height * 15 / 16));
        }

        // OK on the message goes Home.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // OK on the success message must start Home from the preview.
        assertEquals(HomeScreen.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    /** A MediaStore row for a file on the device, as the media scanner adds it. */
    private static Uri mediaRow(Uri collection, File file, String mimeType) {
        // DATA, DISPLAY_NAME and MIME_TYPE are enough for the picker to group the file by its
        // folder and filter it by type.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /**
     * A pager can keep neighbouring pages attached; the page whose left edge is 0 is the one on
     * screen.
     */
    private static View firstPage(WaterMarkImagePreviewSlide preview) {
        ViewGroup pager = preview.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Scanner paths are compared as absolute path strings, so the listed files are turned into the
     * same form.
     */
    private static String path(File file) {
        return file.getAbsolutePath();
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given string and
     * which is itself visible; it returns null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
