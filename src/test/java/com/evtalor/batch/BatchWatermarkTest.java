/*
 * End-to-end Robolectric tests of batch watermarking, drawn with native graphics. Each test writes
 * photos under DCIM/Camera and registers them with MediaStoreHost, then saves two templates
 * through the app's own TemplateUtils calls. From there it opens Home, chooses templates, selects
 * photos in PickImageActivityV3 and hands the picker's result back by hand, then opens the preview
 * and saves. waitFor runs the main looper and also plays the system's part for started services:
 * it creates and starts them, and destroys those that stopped themselves, tracked in the services
 * list for one test. Written files are judged by counting sampled pixels near each template's
 * colours.
 */
package com.evtalor.batch;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.StartBatchWatermarkScreen;
import com.evtalor.ezywatermarklite.Utils.BatchWatermarkService;
import com.evtalor.ezywatermarklite.Utils.ImageWatermarkService;
import com.evtalor.ezywatermarklite.dialog.PurchaseBatchDialog;
import com.evtalor.ezywatermarklite.newdesign.BulkWaterMark.WaterMarkImagePreviewSlide;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiphotopicker.photopicker.Attachment;
import com.evtalor.ezywatermarklite.newdesign.gallery.multiplephotopicker_v2.PickImageActivityV3;
import com.evtalor.ezywatermarklite.templates.TempCommon;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Batch watermarking of photos with templates, from Home's Batch button through the template
 * choice, the MediaStore picker and the preview pager to the files BatchWatermarkService writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchWatermarkTest {

    /**
     * None of these four colours is closeTo another or to any photo colour used here (greys, blue,
     * brown, teal, black). A pixel count therefore tells which template a file carries.
     */
    private static final int PORTRAIT_TEXT = Color.MAGENTA, PORTRAIT_LOGO = Color.RED;
    private static final int LANDSCAPE_TEXT = Color.YELLOW, LANDSCAPE_LOGO = Color.GREEN;

    private Application app;
    /**
     * Controllers created by runServices in this test. Each is destroyed and removed once its
     * service has stopped itself.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's storage permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreHost.install();
        // The device's mounted storage and its free space, which the picker checks the selection against.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes the total, free and available block counts for the path: here
        // 1,000,000 blocks with 500,000 free and 500,000 available at the storage root.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
    }

    @After
    public void resetBilling() {
        // The billing flags are static and outlive a test. The purchase test marks the batch item
        // as owned, so they are reset after every test.
        Host.unpaid();
    }

    @Test
    public void batchFromHomeThroughPickerAndPreviewWritesOneFilePerPhotoWithItsOrientationsTemplate() throws Exception {
        // Orientation comes from the stored size: 600x800 is portrait and 800x600 is landscape.
        photo("portrait.jpg", 600, 800, Color.rgb(200, 200, 200));
        photo("landscape.jpg", 800, 600, Color.rgb(60, 120, 220));
        // Stored landscape, shown portrait through its EXIF orientation.
        File turned = photo("turned.jpg", 800, 600, Color.rgb(150, 110, 70));
        TestMedia.exifOrientation(turned, ExifInterface.ORIENTATION_ROTATE_90);
        // Its teal appears in no other photo, so backgroundOf can show at the end whether this
        // photo was written.
        File skipped = photo("skipped.jpg", 800, 600, Color.rgb(40, 160, 140));
        portraitAndLandscapeTemplates();

        StartBatchWatermarkScreen start = openStartBatch();
        // Next with no template chosen only says so.
        start.findViewById(R.id.btnNext).performClick();
        assertEquals(start.getString(R.string.select_template_to_continue), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).peekNextStartedActivity());

        // Both lists get a choice, so each photo is expected to carry the template of its own
        // orientation.
        chooseTemplate(start, R.id.recyclerPortraitTemplatesList, "Portrait");
        chooseTemplate(start, R.id.recyclerLandscapeTemplatesList, "Landscape");
        // All four photos are selected: portrait, landscape, turned and skipped.
        ArrayList<Attachment> attachments = pickAllPhotos(start, 4);

        WaterMarkImagePreviewSlide preview = openPreview(start, attachments.size());
        TextView counter = preview.findViewById(R.id.textImagesCounter);
        assertEquals("Image 1 of 4", counter.getText().toString());
        // The page shows its photo under the overlay of its orientation's template.
        String first = attachments.get(0).csFilePath;
        // The test does not rely on the picker's order, so the first page's orientation is worked
        // out from its path. The turned photo counts as portrait through its EXIF rotation.
        boolean firstIsPortrait = first.endsWith("portrait.jpg") || first.endsWith("turned.jpg");
        // count samples every second pixel in each direction, so more than 100 hits mean roughly
        // 400 window pixels of that logo colour.
        waitFor("first page's overlay", () -> count(window(preview), firstIsPortrait ? PORTRAIT_LOGO : LANDSCAPE_LOGO) > 100);
        // Page forward to the photo to leave out, back once and forward again, then skip it.
        int skip = indexOf(attachments, skipped);
        // With skip equal to 2, Next is pressed twice and the counter reaches "Image 3 of 4".
        for (int i = 0; i < skip; i++) {
            preview.findViewById(R.id.btnNextImage).performClick();
            idle();
        }
        // Back and forward need a page before the skipped one. With skip equal to 0 the pager
        // stays on "Image 1 of 4".
        if (skip > 0) {
            preview.findViewById(R.id.btnPreviousImage).performClick();
            idle();
            assertEquals("Image " + skip + " of 4", counter.getText().toString());
            preview.findViewById(R.id.btnNextImage).performClick();
            idle();
        }
        assertEquals("Image " + (skip + 1) + " of 4", counter.getText().toString());
        preview.findViewById(R.id.btnSkip).performClick();
        idle();
        // Only the new total is checked, because the index shown after a skip depends on the
        // pager.
        assertTrue(counter.getText().toString().endsWith(" of 3"));

        // One file is expected per photo left after the skip.
        List<File> written = saveAndRunBatch(preview, 3);
        assertEquals(3, written.size());
        int portraits = 0;
        for (File file : written) {
            Bitmap out = TestMedia.decode(file);
            // Orientation is read from the output's own size, so the turned photo counts as
            // portrait only if the batch applied its EXIF rotation.
            boolean isPortrait = out.getHeight() > out.getWidth();
            portraits += isPortrait ? 1 : 0;
            assertTemplate(file, out, isPortrait);
            // backgroundOf reads a corner kept clear of watermarks. A match with the skipped
            // photo's colour would mean that photo was written.
            assertFalse("skipped photo written: " + file, closeTo(backgroundOf(out), Color.rgb(40, 160, 140)));
        }
        assertEquals("the portrait photo and the turned one", 2, portraits);
    }

    @Test
    public void moreThanFivePhotosNeedTheBatchPurchaseWhichOnlyPaidBillingPasses() throws Exception {
        // Six photos: even i gives a 300x400 portrait and odd i gives a 400x300 landscape.
        for (int i = 0; i < 6; i++) {
            photo("photo" + i + ".jpg", i % 2 == 0 ? 300 : 400, i % 2 == 0 ? 400 : 300, Color.rgb(200, 200, 200));
        }
        portraitAndLandscapeTemplates();
        StartBatchWatermarkScreen start = openStartBatch();
        chooseTemplate(start, R.id.recyclerPortraitTemplatesList, "Portrait");
        chooseTemplate(start, R.id.recyclerLandscapeTemplatesList, "Landscape");

        // Unpaid: the purchase popup shows, and buying from it is not completed by the store.
        pickAllPhotos(start, 6);
        waitFor("purchase popup", () -> ShadowDialog.getLatestDialog() instanceof PurchaseBatchDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // purchaseLayout is the popup's buy area. One second of looper time then lets anything the
        // billing client posts arrive before the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.purchaseLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // getNextStartedActivity also removes the entry it returns, so openPreview later sees only
        // what the paid pick starts.
        assertNull("no preview unpaid", shadowOf(start).getNextStartedActivity());

        // Paid (the store owns the batch purchase): the same six photos run.
        BillingClient.setOwnedSkusForTesting(BillingClient.SkuType.INAPP, "com.evtalor.ezywatermark.purchasebatch");
        // The paid run goes again through Next, the picker and the result hand-back, with the same
        // six photos.
        pickAllPhotos(start, 6);
        WaterMarkImagePreviewSlide preview = openPreview(start, 6);
        assertEquals(6, saveAndRunBatch(preview, 6).size());
    }

    @Test
    public void withOnlyALandscapeTemplateChosenPortraitPhotosGetItToo() throws Exception {
        // One photo of each orientation, with only the landscape template chosen below.
        photo("portrait.jpg", 300, 400, Color.rgb(200, 200, 200));
        photo("landscape.jpg", 400, 300, Color.rgb(60, 120, 220));
        portraitAndLandscapeTemplates();
        StartBatchWatermarkScreen start = openStartBatch();
        // The portrait list gets no choice.
        chooseTemplate(start, R.id.recyclerLandscapeTemplatesList, "Landscape");
        pickAllPhotos(start, 2);

        List<File> written = saveAndRunBatch(openPreview(start, 2), 2);
        assertEquals(2, written.size());
        for (File file : written) {
            // false means the landscape colours are expected in both files, so the portrait photo
            // must carry the landscape template and none of the portrait one.
            assertTemplate(file, TestMedia.decode(file), false);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Writes a photo under DCIM/Camera and adds it to the host's MediaStore. */
    private File photo(String name, int width, int height, int color) throws Exception {
        // The Camera folder under the external storage root. pickAllPhotos expects the picker's
        // first album to read "Camera (n)" for these files.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        TestMedia.photo(file, width, height, color);
        MediaStoreHost.addImage(app.getContentResolver(), file);
        return file;
    }

    /** A portrait and a landscape template, each with its own text colour and logo colour. */
    private void portraitAndLandscapeTemplates() throws Exception {
        // The two templates differ in their heights as well as their colours: portrait has text at
        // 60 and the logo at 300, landscape has text at 120 and the logo at 220.
        template("Portrait", "PORTRAIT", PORTRAIT_TEXT, PORTRAIT_LOGO, 60, 300);
        template("Landscape", "LANDSCAPE", LANDSCAPE_TEXT, LANDSCAPE_LOGO, 120, 220);
    }

    /**
     * Saves a template as TemplateGenerator does: its folder from TemplateUtils, thumb.png, the logo
     * copied in with TemplateUtils.copyWatermarkLogo, and the TempCommon records written through
     * TemplateUtils.writeJsonTemplate. One text and one 100x100 logo at 0.6 scale, at the given heights
     * in canvas-screen coordinates.
     */
    private void template(String name, String text, int textColor, int logoColor, float textY, float logoY) throws Exception {
        File dir = TemplateUtils.getT_T_EzyWatermarkTemplates(app);
        // A folder that already holds template.json belongs to a template already saved. The loop
        // therefore waits 100 ms at a time until the call yields another folder.
        while (new File(dir, "template.json").exists()) {
            // Folders are named by the second.
            Thread.sleep(100);
            dir = TemplateUtils.getT_T_EzyWatermarkTemplates(app);
        }
        // A solid 100x100 square in the template's logo colour, so every rendered logo pixel
        // counts towards assertTemplate's logo threshold.
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(logoColor);
        File logoFile = new File(app.getCacheDir(), name + "_logo.png");
        try (FileOutputStream out = new FileOutputStream(logoFile)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The logo goes through the app's own copy step. A false return fails the test here,
        // before any rendering.
        assertTrue(TemplateUtils.copyWatermarkLogo(app, logoFile.getAbsolutePath(), dir.getAbsolutePath()));

        // At scale 0.6 the logo covers 60x60 starting at (200, logoY). For the portrait template
        // that is (200,300) to (260,360).
        float scale = 0.6f, x = 200, y = logoY;
        TempCommon image = new TempCommon();
        image.KEY_TEMP_Folder_PATH = dir.getAbsolutePath();
        image.KEY_TEMP_NAME = logoFile.getName();
        image.KEY_TEMP_VIEW_TYPE = "IMG";
        image.KEY_TEMP_VIEW_waterMarkImgType = "library";
        image.DATE = TemplateUtils.getCurrentDateStamp();
        // An Android Matrix value array, row by row: the scale on the diagonal and the translation
        // x, y in the third column.
        image.KEY_TEMP_Matrix = new float[]{scale, 0, x, 0, scale, y, 0, 0, 1};
        // Holds x, x+60, y and y+60 in that order: the extent of the scaled logo.
        image.KEY_TEMP_postMAP_view = new float[]{x, x + 100 * scale, y, y + 100 * scale};
        image.KEY_TEMP_PointXY = new float[]{x, y};

        TempCommon words = new TempCommon();
        words.KEY_TEMP_Folder_PATH = dir.getAbsolutePath();
        words.KEY_TEMP_VIEW_TYPE = "text";
        words.DATE = TemplateUtils.getCurrentDateStamp();
        words.KEY_TEMP_TEXT = text;
        // Text at x 20 and y textY, size 40, with no rotation or scaling.
        words.KEY_TEMP_X_POSITION = 20;
        words.KEY_TEMP_Y_POSITION = textY;
        words.KEY_TEMP_ROTATION = 0;
        words.KEY_TEMP_TXTCOLOR = textColor;
        words.KEY_TEMP_TXTSIZE = 40;
        words.KEY_TEMP_SCALEX = 1;
        words.KEY_TEMP_SCALEY = 1;

        // The 320x440 thumbnail redraws the same layout: the logo square at its matrix position,
        // and the text at (25, textY + 40), its baseline 40 below textY.
        Bitmap thumb = Bitmap.createBitmap(320, 440, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        Paint paint = new Paint();
        paint.setColor(logoColor);
        canvas.drawRect(x, y, x + 100 * scale, y + 100 * scale, paint);
        paint.setColor(textColor);
        paint.setTextSize(40);
        // drawText takes the baseline as y, hence the 40 added for a 40-pixel text size.
        canvas.drawText(text, 25, textY + 40, paint);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "thumb.png"))) {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both records are written under the template's name, the logo first and then the text.
        TemplateUtils.writeJsonTemplate(dir.getAbsolutePath(), new ArrayList<>(Arrays.asList(image, words)), name);
    }

    /** Home, Batch: the batch screen with its template lists loaded. */
    private StartBatchWatermarkScreen openStartBatch() throws Exception {
        // Host.launch also runs app startup and the splash, so every test starts from the screen
        // it returns.
        Activity home = Host.launch();
        assertTrue(home instanceof HomeScreen);
        home.findViewById(R.id.btnSelectMultipleImageVideo).performClick();
        // startNext builds the activity that the Batch click asked for. The cast fails the test if
        // a different screen was started.
        StartBatchWatermarkScreen start = (StartBatchWatermarkScreen) Host.startNext(home);
        // The portrait list's progress bar turning GONE is taken as the lists having loaded.
        waitFor("template lists", () -> start.findViewById(R.id.progressBarPortraitTemplates).getVisibility() == View.GONE);
        // A dialog showing as the batch screen opens is dismissed, so later clicks reach the
        // screen.
        dismissDialogs();
        return start;
    }

    /**
     * Clicks the item of the given list whose name text equals name. Only children that exist
     * after layout are searched, so the item must be among those shown.
     */
    private void chooseTemplate(Activity start, int listId, String name) throws Exception {
        RecyclerView list = start.findViewById(listId);
        waitFor("templates shown", () -> {
            // RecyclerView creates its children only during layout, so each check lays out the
            // window first.
            layout(start);
            return list.getChildCount() > 0;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.textTemplateName)).getText().toString().equals(name)) {
                item.findViewById(R.id.rootView).performClick();
                idle();
                return;
            }
        }
        fail("no template " + name);
    }

    /**
     * Next, then in the picker: the Camera album, a tap on one photo, select all, deselect all,
     * select all, Done. Hands the picker's result back to the batch screen and returns it.
     */
    private ArrayList<Attachment> pickAllPhotos(StartBatchWatermarkScreen start, int count) throws Exception {
        start.findViewById(R.id.btnNext).performClick();
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(PickImageActivityV3.class.getName(), request.intent.getComponent().getClassName());
        // startActivityForResult is also recorded as a plain started activity. Taking that entry
        // here keeps openPreview from finding the picker's intent.
        shadowOf(start).getNextStartedActivity();
        // The picker is built from the request's intent, and its result is delivered by hand at
        // the end.
        PickImageActivityV3 picker = (PickImageActivityV3) Host.start(request.intent);
        GridView albums = picker.findViewById(R.id.gridViewAlbum);
        waitFor("albums", () -> shown(picker, albums) > 0);
        TextView albumName = albums.getChildAt(0).findViewById(R.id.textAlbumName);
        // The album label carries its photo count, for example "Camera (4)" in the first test.
        assertEquals("Camera (" + count + ")", albumName.getText().toString());
        albums.getChildAt(0).performClick();

        GridView photos = picker.findViewById(R.id.gridViewListAlbum);
        // shown counts the grid's laid-out children, so every photo must fit on screen for the
        // count to reach count.
        waitFor("album photos", () -> shown(picker, photos) == count);
        // The selection is walked through: a tap gives 1, select all gives count, deselect all
        // gives 0, then a tap plus select all ends with count again, which Done returns.
        photos.getChildAt(0).performClick();
        idle();
        TextView selected = picker.findViewById(R.id.textImagesSelectedBottom);
        assertEquals("1 " + picker.getString(R.string.id_images_selected), selected.getText().toString());
        picker.findViewById(R.id.textSelectAllBottom).performClick();
        assertEquals(count + " " + picker.getString(R.string.id_images_selected), selected.getText().toString());
        picker.findViewById(R.id.textDeselectAllBottom).performClick();
        assertEquals("0 " + picker.getString(R.string.id_images_selected), selected.getText().toString());
        photos.getChildAt(0).performClick();
        picker.findViewById(R.id.textSelectAllBottom).performClick();
        idle();
        // Done is found by its text anywhere in the window, among visible TextViews only.
        View done = findText((ViewGroup) picker.getWindow().getDecorView(), picker.getString(R.string.DONE));
        assertNotNull("Done", done);
        done.performClick();
        idle();

        // Done must finish the picker with RESULT_OK and put the selection in a serializable
        // "attachments" extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        @SuppressWarnings("unchecked")
        ArrayList<Attachment> attachments = (ArrayList<Attachment>) result.getSerializableExtra("attachments");
        assertEquals(count, attachments.size());
        // The result is delivered to the batch screen with the original request intent. The screen
        // then starts the preview, or shows the purchase popup in the unpaid case of the second
        // test.
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
        return attachments;
    }

    /** The preview screen the batch screen opened, with its first page loaded. */
    private WaterMarkImagePreviewSlide openPreview(Activity start, int count) throws Exception {
        // The "Attachments" extra must carry the picked count before the preview is built from
        // that same intent.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull("preview started", next);
        assertEquals(count, ((ArrayList<?>) next.getSerializableExtra("Attachments")).size());
        WaterMarkImagePreviewSlide preview = (WaterMarkImagePreviewSlide) Host.start(next);
        // The latest dialog must exist here. The pager is used only after that dialog stops
        // showing.
        waitFor("a page", () -> !ShadowDialog.getLatestDialog().isShowing());
        return preview;
    }

    /**
     * Save, then the host runs the services the app starts until the success message shows; checks
     * the progress the dialog showed and that OK returns Home. Returns the files written to the
     * export folder.
     */
    private List<File> saveAndRunBatch(WaterMarkImagePreviewSlide preview, int count) throws Exception {
        // Save shows the progress dialog. Its progress view is taken now, because later dialogs
        // replace what getLatestDialog returns.
        preview.findViewById(R.id.btnSaveImages).performClick();
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.textPhotosProgress);
        // The success text takes count twice, for example 3 and 3 in the first test.
        String message = app.getString(R.string.id_batch_watermark_success_msg, count, count);
        waitFor("success message", () -> {
            AlertDialog shown = latestAppCompatAlert();
            return shown != null && shown.isShowing() && message.equals(textOf(shown, android.R.id.message));
        });
        // The progress view kept from the progress dialog must end at, for example, "3/3".
        assertEquals(count + "/" + count, progress.getText().toString());
        AlertDialog success = latestAppCompatAlert();
        // OK on the success dialog must start HomeScreen and finish the preview.
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(preview.isFinishing());

        // listFiles returns null when the export folder does not exist, which gives an empty list
        // and a failed count assertion.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/eZyWatermark/WatermarkPhotos").listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Only an androidx AlertDialog counts. Any other latest dialog, or none, gives null.
     */
    private static AlertDialog latestAppCompatAlert() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    /**
     * null when the view is missing or is not a TextView, so an equals check against it is false.
     */
    private static String textOf(android.app.Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The output carries its orientation's template: that text colour and logo, not the other's. */
    private static void assertTemplate(File file, Bitmap out, boolean isPortrait) {
        int text = isPortrait ? PORTRAIT_TEXT : LANDSCAPE_TEXT, logo = isPortrait ? PORTRAIT_LOGO : LANDSCAPE_LOGO;
        int otherText = isPortrait ? LANDSCAPE_TEXT : PORTRAIT_TEXT, otherLogo = isPortrait ? LANDSCAPE_LOGO : PORTRAIT_LOGO;
        // The thresholds are in sampled pixels, one in four: over 30 for the text, over 400 for
        // the logo, and under 20 for either colour of the other template.
        assertTrue(file + " text", count(out, text) > 30);
        assertTrue(file + " logo", count(out, logo) > 400);
        assertTrue(file + " other text", count(out, otherText) < 20);
        assertTrue(file + " other logo", count(out, otherLogo) < 20);
    }

    /**
     * Counts pixels closeTo color on every second row and column, a quarter of the bitmap. A 60x60
     * square yields about 30 x 30 = 900 hits.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (closeTo(bitmap.getPixel(x, y), color)) n++;
            }
        }
        return n;
    }

    /** The photo's own colour: its bottom-right corner, clear of the black quarter and the watermarks. */
    private static int backgroundOf(Bitmap bitmap) {
        // Five pixels in from the bottom-right corner. Every photo here is at least 300 pixels on
        // each side.
        return bitmap.getPixel(bitmap.getWidth() - 5, bitmap.getHeight() - 5);
    }

    /**
     * Each channel must differ by less than 60. (200,200,200) is close to (240,170,230) but not to
     * (140,200,200), where red differs by exactly 60.
     */
    private static boolean closeTo(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 60 && Math.abs(Color.green(a) - Color.green(b)) < 60
                && Math.abs(Color.blue(a) - Color.blue(b)) < 60;
    }

    private static int indexOf(List<Attachment> attachments, File file) {
        for (int i = 0; i < attachments.size(); i++) {
            // Both sides are compared as absolute paths.
            if (new File(attachments.get(i).csFilePath).getAbsolutePath().equals(file.getAbsolutePath())) return i;
        }
        // Fails the test when the file is not among the picked attachments.
        throw new AssertionError("not picked: " + file);
    }

    private static View findText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Depth-first, and the first match wins. Only the view's own visibility is checked,
            // not its parents'.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText()) && child.getVisibility() == View.VISIBLE) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Bitmap window(Activity activity) {
        // 100 ms of looper time first runs the work posted for that span, before the window is
        // laid out and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        layout(activity);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The number of cells a grid shows once laid out. */
    private static int shown(Activity activity, GridView grid) {
        layout(activity);
        // A grid with no adapter yet counts as showing no cells.
        return grid.getAdapter() == null ? 0 : grid.getChildCount();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Re-measures the decor view at its current size with EXACTLY specs and lays it out in
        // place, so views added since the last pass get positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    private static void dismissDialogs() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        idle();
    }

    private static void idle() {
        // Runs only the work due at the current looper time, without advancing it as Host.idle
        // does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, and the services the app starts (the host's part), until the condition
     * holds. A service that stopped itself is destroyed, as the system does.
     */
    private void waitFor(String what, BooleanSupplier condition) throws Exception {
        // A 60-second wall-clock limit. Each round gives the services a turn, then 50 ms of looper
        // time and 10 ms of real sleep for background threads.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private void runServices() {
        for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            // Stopped services are handled before new starts are taken in the same round.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
            }
        }
        Intent started;
        // Each started-service intent is taken from the queue once, so no start is run twice.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            Class<? extends Service> type = name.equals(BatchWatermarkService.class.getName()) ? BatchWatermarkService.class
                    : name.equals(ImageWatermarkService.class.getName()) ? ImageWatermarkService.class : null;
            assertNotNull("unexpected service " + name, type);
            // The start id is one more than the number of services still tracked: 1 for the first
            // one started.
            services.add(Robolectric.buildService(type, started).create().startCommand(0, services.size() + 1));
        }
    }
}
