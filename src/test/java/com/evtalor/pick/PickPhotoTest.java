/*
 * Checks that a photo picked on Home opens on the canvas. The sources covered are the library, the
 * camera through the preview, a Files content Uri that is copied into the cache, a photo shared to
 * the splash, and a photo cropped by uCrop from the preview. A non-image file gets an alert
 * instead. Each test creates its own photo with TestMedia, plays the other app's part by answering
 * Home's activity-for-result intent, and then uses HomeSteps to run the looper until the next
 * activity starts. assertShows then checks the canvas bitmap's size and colours, and that the view
 * fits the screen.
 */
package com.evtalor.pick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.newdesign.PreviewActivity;
import com.evtalor.ezywatermarklite.newdesign.SplashActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image lite: a photo picked on Home from each source opens on the canvas, fitted to the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotoTest {

    /**
     * Settings are reset on both sides of each test, so whether the preview screen is shown is
     * decided by each test alone.
     */
    @Before
    @After
    public void freshSettings() {
        Host.freshSettings();
    }

    @Test
    public void libraryPhotoOpensOnCanvas() throws Exception {
        HomeScreen home = HomeSteps.home();
        // With the preview off, the picked photo goes straight to the canvas.
        Settings.get().setShouldShowPreviewActivity(false);
        File photo = TestMedia.photo(new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "beach.jpg"), 800, 600, Color.BLUE);

        // HomeSteps.pick opens the select-image slider, taps the source and returns the intent
        // Home started for a result.
        ShadowActivity.IntentForResult asked = HomeSteps.pick(home, R.id.btnLibrary);
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        // The gallery's part is played here: it answers with a file Uri for the photo.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Activity canvas = HomeSteps.awaitNext(home);
        assertTrue(canvas instanceof CanvasActivity);
        // A file Uri is used in place, with no copy, so the canvas receives the photo's own path.
        assertEquals(photo.getAbsolutePath(), canvas.getIntent().getStringExtra("canvasPicturePath"));
        assertShows(HomeSteps.awaitCanvas(canvas), 800, 600, Color.BLUE);
    }

    /** The camera writes through the FileProvider Uri; with the preview on, Proceed hands the photo to the canvas. */
    @Test
    public void cameraPhotoGoesThroughPreviewToCanvas() throws Exception {
        // The preview is left at its fresh-settings value, so the camera result passes through
        // PreviewActivity before the canvas.
        HomeScreen home = HomeSteps.home();
        ShadowActivity.IntentForResult asked = HomeSteps.pick(home, R.id.btnCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The camera output must be a content Uri; writing through the ContentResolver puts the
        // bytes in the file Home expects to find.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        File taken = TestMedia.photo(new File(home.getCacheDir(), "camera-roll.jpg"), 600, 800, Color.GREEN);
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(taken.toPath()));
        }
        // As a real camera does when given EXTRA_OUTPUT, the result carries no data, so Home has
        // to read the photo from its own output Uri.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);

        Activity preview = HomeSteps.awaitNext(home);
        assertTrue(preview instanceof PreviewActivity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        preview.findViewById(R.id.proceedView).performClick();
        // Proceed finishes the preview with a result; returnResult delivers it to Home, which then
        // starts the canvas.
        HomeSteps.returnResult(home, preview);

        Activity canvas = HomeSteps.awaitNext(home);
        String path = canvas.getIntent().getStringExtra("canvasPicturePath");
        // The camera photo ends up under the app's camera images folder, not at the provider Uri.
        assertTrue(path, path.startsWith(Common.getT_EzyWaterMarCameraImages(home).getAbsolutePath()));
        assertShows(HomeSteps.awaitCanvas(canvas), 600, 800, Color.GREEN);
    }

    /** Files answers with a content Uri (here served by the app's own FileProvider); Home copies the file into its cache first. */
    @Test
    public void filesPhotoIsCopiedIntoCacheForCanvas() throws Exception {
        HomeScreen home = HomeSteps.home();
        Settings.get().setShouldShowPreviewActivity(false);
        File photo = TestMedia.photo(new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "sunset.png"), 500, 500, Color.RED);
        // The content Uri comes from the app's own provider authority, the package name plus
        // ".FileProvider", so it has no plain file path.
        Uri document = FileProvider.getUriForFile(home, home.getPackageName() + ".FileProvider", photo);

        ShadowActivity.IntentForResult asked = HomeSteps.pick(home, R.id.btnFiles);
        // The Files source wraps GET_CONTENT for images in a chooser, so the inner intent is the
        // one checked.
        Intent chosen = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, chosen.getAction());
        assertEquals("image/*", chosen.getType());
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(document));

        Activity canvas = HomeSteps.awaitNext(home);
        File copy = new File(canvas.getIntent().getStringExtra("canvasPicturePath"));
        // The copy keeps the source's extension, so "sunset.png" becomes "imported_from_files.png"
        // with identical bytes.
        assertEquals("imported_from_files.png", copy.getName());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        assertShows(HomeSteps.awaitCanvas(canvas), 500, 500, Color.RED);
    }

    /**
     * Another app shares a photo as a content Uri with no file path behind it: the system sends ACTION_SEND image/*
     * to the splash, which opens the canvas.
     */
    @Test
    public void sharedPhotoOpensCanvasThroughSplash() throws Exception {
        HomeScreen home = HomeSteps.home();
        File photo = TestMedia.photo(new File(home.getExternalFilesDir(Environment.DIRECTORY_DCIM), "party.jpg"), 640, 480, Color.YELLOW);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(home, home.getPackageName() + ".FileProvider", photo));
        ResolveInfo handler = home.getPackageManager().resolveActivity(share, 0);
        // The manifest's ACTION_SEND image filter must resolve to the splash.
        assertEquals(SplashActivity.class.getName(), handler.activityInfo.name);

        Activity splash = Host.start(share.setClassName(home, handler.activityInfo.name));
        // Three seconds on the main looper lets the splash's delayed steps run before waiting for
        // the canvas.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity canvas = HomeSteps.awaitNext(splash);
        assertTrue(canvas instanceof CanvasActivity);
        assertShows(HomeSteps.awaitCanvas(canvas), 640, 480, Color.YELLOW);
    }

    /** The preview's edit runs uCrop; its cropped file comes back and the canvas opens with it. */
    @Test
    public void previewEditHandsCroppedPhotoToCanvas() throws Exception {
        HomeScreen home = HomeSteps.home();
        File photo = TestMedia.photo(new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tower.jpg"), 800, 600, Color.CYAN);
        ShadowActivity.IntentForResult asked = HomeSteps.pick(home, R.id.btnLibrary);
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity preview = HomeSteps.awaitNext(home);
        // The preview's start-up alert is dismissed so the edit button can be used.
        ShadowDialog.getLatestDialog().dismiss();
        // The edit button is the first child of the end buttons container, and it is enabled only
        // after the preview has loaded.
        View edit = ((ViewGroup) preview.findViewById(R.id.endButtonsContainer)).getChildAt(0);
        Host.await("the edit button", edit::isEnabled);
        edit.performClick();

        // uCrop's part: it writes the cropped area (here the left half) to the output Uri and returns that Uri.
        shadowOf(preview).getNextStartedActivity();
        // After discarding the previous plain start, the next for-result intent is uCrop's, and
        // its output Uri is where the crop must be written.
        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap source = TestMedia.decode(photo);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // Keeping the left 400 of 800 columns gives a 400x600 image whose top half is black,
            // because the source's black quarter covers x below 400 and y below 300.
            Bitmap.createBitmap(source, 0, 0, 400, 600).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The crop result goes to the preview first, then the preview's result goes to Home, the
        // same order the host would deliver them in.
        shadowOf(preview).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        HomeSteps.returnResult(home, preview);

        Activity canvas = HomeSteps.awaitNext(home);
        assertEquals(output.getPath(), canvas.getIntent().getStringExtra("canvasPicturePath"));
        // With 400x600, the probes at (100, 150) and (300, 450) fall in the black top half and the
        // cyan bottom half.
        assertShows(HomeSteps.awaitCanvas(canvas), 400, 600, Color.CYAN);
    }

    /** A picked file that is not an image gets the app's "not supported" alert, and no canvas opens. */
    @Test
    public void pickedFileThatIsNotAnImageIsRefused() throws Exception {
        HomeScreen home = HomeSteps.home();
        File notes = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "notes.txt");
        Files.write(notes.toPath(), "shopping list".getBytes());
        ShadowActivity.IntentForResult asked = HomeSteps.pick(home, R.id.btnLibrary);
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // Idling lets Home look at the file and show its alert.
        Host.idle();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.file_not_supported), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A refused file must start no activity at all.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The canvas holds the photo as decoded (black top-left quarter, colour elsewhere), fitted to the screen. */
    private static void assertShows(ImageView canvasView, int w, int h, int color) {
        // The canvas holds the decoded bitmap at the photo's own size, not the size of the view.
        Bitmap shown = ((BitmapDrawable) canvasView.getDrawable()).getBitmap();
        assertEquals(w, shown.getWidth());
        assertEquals(h, shown.getHeight());
        // The probes sit at a quarter and three quarters of each side; for 800x600 they are (200,
        // 150), which is black, and (600, 450), which is the photo's colour.
        assertNear(Color.BLACK, shown.getPixel(w / 4, h / 4));
        assertNear(color, shown.getPixel(w * 3 / 4, h * 3 / 4));
        // HomeSteps.assertFitsScreen checks that the view keeps the photo's w:h shape and fills
        // the screen's width or its height below the status bar.
        HomeSteps.assertFitsScreen(canvasView, w, h);
    }

    private static void assertNear(int expected, int actual) {
        // The largest difference over the three channels is taken, ignoring alpha; for example,
        // expected 0000FF against actual 0505F0 gives 15.
        int off = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(
                Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        // A tolerance under 24 allows for JPEG loss in the decoded photo, and the message shows
        // both colours in hex.
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), off < 24);
    }
}
