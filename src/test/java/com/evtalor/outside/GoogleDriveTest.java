/*
 * Covers Home's Drive button, using Outside's "drive" folder as My Drive. That folder holds a
 * Holidays folder with beach.jpg, 100 small images and a text file. Offline, the click toasts and
 * starts nothing. Online, Home starts the picker for a result, and the picker's sign-in request is
 * answered with an account. The test waits for the listing of 101 items, which spans more than one
 * page. It opens Holidays, goes back up and in again, then taps the photo. That downloads it and
 * finishes the picker, and the test hands the result back to Home. Home then starts the canvas on
 * the downloaded file. tap lays the grid out first so its view holders exist.
 */
package com.evtalor.outside;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.newdesign.GoogleDriveImagesActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's Drive button: sign in, browse Drive's folders and images (every page), and open a picked photo on the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleDriveTest {

    @Rule
    public Outside outside = new Outside();

    @Test
    public void pickedDrivePhotoOpensOnTheCanvas() throws Exception {
        // My Drive: a folder, 100 images (more than one page) and a text file, which is not listed.
        File drive = outside.newFolder("drive");
        // Placed in the Holidays subfolder, which is listed as a folder at the top level.
        File beach = TestMedia.photo(new File(drive, "Holidays/beach.jpg"), 120, 80, Color.BLUE);
        byte[] small = Files.readAllBytes(TestMedia.photo(outside.newFile("small.png"), 4, 4, Color.RED).toPath());
        for (int i = 0; i < 100; i++) {
            Files.write(new File(drive, String.format("img%03d.png", i)).toPath(), small);
        }
        // Not an image, so it stays out of the counts below.
        Files.write(new File(drive, "notes.txt").toPath(), "text".getBytes());
        Settings.get().setShouldShowPreviewActivity(false);
        Activity home = Host.launch();

        Outside.network(false);
        home.findViewById(R.id.btnGoogleDrive).performClick();
        assertEquals(home.getString(R.string.NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());

        Outside.network(true);
        home.findViewById(R.id.btnGoogleDrive).performClick();
        // Kept to deliver the picker's result back to Home later.
        Intent driveIntent = shadowOf(home).peekNextStartedActivityForResult().intent;
        GoogleDriveImagesActivity picker = (GoogleDriveImagesActivity) Host.startNext(home);
        // The host's sign-in screen answers with the account chosen.
        ShadowActivity.IntentForResult signIn = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "user@example.com"));
        RecyclerView grid = picker.findViewById(R.id.google_drive_photos_recycler_view);
        TextView title = picker.findViewById(R.id.titleView);
        // 101 = the Holidays folder plus the 100 images; the text file is not listed.
        Host.await("My Drive listed", () -> grid.getAdapter().getItemCount() == 101);

        // The folder comes first; it opens, and Back goes up again.
        tap(grid, 0);
        // One item: beach.jpg.
        Host.await("Holidays listed", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Holidays", title.getText().toString());
        // Back goes up one folder instead of closing the picker, and the title returns to
        // ID_GOOGLE_DRIVE.
        picker.onBackPressed();
        Host.await("My Drive listed again", () -> grid.getAdapter().getItemCount() == 101);
        assertEquals(picker.getString(R.string.ID_GOOGLE_DRIVE), title.getText().toString());
        // Reopens Holidays so the photo can be picked.
        tap(grid, 0);
        Host.await("Holidays listed", () -> grid.getAdapter().getItemCount() == 1);

        tap(grid, 0);
        // Tapping the image downloads it; the picker finishing signals that its result is set.
        Host.await("the download", picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        File downloaded = new File(result.getStringExtra("GOOGLE_DRIVE_DOWNLOADED_FILE"));
        // The download must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(beach.toPath()), Files.readAllBytes(downloaded.toPath()));

        // Relays the picker's result code and intent to Home by hand, as the result is not
        // delivered on its own here.
        shadowOf(home).receiveResult(driveIntent, shadowOf(picker).getResultCode(), result);
        // Waits until Home has started an intent with a component set.
        Host.await("the canvas", () -> shadowOf(home).peekNextStartedActivity().getComponent() != null);
        Intent canvas = shadowOf(home).getNextStartedActivity();
        assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
        assertEquals(downloaded.getAbsolutePath(), canvas.getStringExtra("canvasPicturePath"));
        Activity canvasScreen = Host.start(canvas);
        Host.await("the canvas background", () -> canvasScreen.findViewById(R.id.imageViewCanvas) != null);
        Bitmap background = ((BitmapDrawable) ((ImageView) canvasScreen.findViewById(R.id.imageViewCanvas)).getDrawable()).getBitmap();
        // 120/80 = 1.5; the tolerance of 0.05 allows for the canvas scaling the bitmap.
        assertEquals(120f / 80f, background.getWidth() / (float) background.getHeight(), 0.05f);
        // Samples at three quarters of each side, inside the blue photo.
        int blue = background.getPixel(background.getWidth() * 3 / 4, background.getHeight() * 3 / 4);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
    }

    private static void tap(RecyclerView grid, int position) {
        // measure(0, 0) gives unspecified specs; the 1080x1920 layout binds holders for visible
        // positions, without which findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
