/*
 * Covers Home's Facebook button, using an album tree under Outside's "facebook" folder. That tree
 * holds an empty album and "Trip", with 101 photos. Offline, the click only toasts and starts
 * nothing. Online, the album list shows just Trip. Its grid loads both pages up to 101 photos, and
 * tapping the first one starts the canvas on a local copy of the beach photo.
 */
package com.evtalor.outside;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.socialmedia.Facebook.FacebookAlbumActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's Facebook button: log in, list the albums, page through an album's photos, and open a picked photo on the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {

    @Rule
    public Outside outside = new Outside();

    @Before
    public void setUp() throws Exception {
        // Granted before any screen opens, for the whole test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pickedAlbumPhotoOpensOnTheCanvas() throws Exception {
        // Two albums; the empty one is not listed. "Trip" holds 101 photos: two pages of 100.
        outside.newFolder("facebook", "Empty");
        File trip = outside.newFolder("facebook", "Trip");
        // Its name sorts before the p### files; the tap at position 0 expects this 120x80 blue
        // photo.
        TestMedia.photo(new File(trip, "a-beach.jpg"), 120, 80, Color.BLUE);
        // One 4x4 PNG is encoded once and its bytes are copied 100 times.
        byte[] small = Files.readAllBytes(TestMedia.photo(outside.newFile("small.png"), 4, 4, Color.RED).toPath());
        // The 100 copies plus the beach photo make 101, one more than a page of 100.
        for (int i = 0; i < 100; i++) {
            Files.write(new File(trip, String.format("p%03d.png", i)).toPath(), small);
        }
        // With the preview off, a tapped photo goes straight to the canvas.
        Settings.get().setShouldShowPreviewActivity(false);
        Activity home = Host.launch();

        Outside.network(false);
        home.findViewById(R.id.btnFacebook).performClick();
        assertEquals(home.getString(R.string.NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
        // peek leaves the started-activity queue untouched for the online click.
        assertNull(shadowOf(home).peekNextStartedActivity());

        Outside.network(true);
        home.findViewById(R.id.btnFacebook).performClick();
        FacebookAlbumActivity albums = (FacebookAlbumActivity) Host.startNext(home);
        ListView albumList = albums.findViewById(R.id.lvFacebookAlbums);
        Host.await("the albums", () -> albumList.getAdapter() != null);
        // One row: the Empty album is left out.
        assertEquals(1, albumList.getAdapter().getCount());
        // Builds a row from the adapter to read the album name it shows.
        TextView name = albumList.getAdapter().getView(0, null, albumList).findViewById(R.id.tvFacebookAlbumName);
        assertEquals("Trip", name.getText().toString());

        albumList.performItemClick(null, 0, 0);
        Activity photos = Host.startNext(albums);
        GridView grid = photos.findViewById(R.id.gvFacebookAlbumPictures);
        // Reaching 101 proves the second page was fetched.
        Host.await("both pages of photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 101);

        grid.performItemClick(null, 0, 0);
        // Waits for both the started canvas and the photo screen closing.
        Host.await("the canvas", () -> shadowOf(photos).peekNextStartedActivity() != null && photos.isFinishing());
        Intent canvas = shadowOf(photos).getNextStartedActivity();
        assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
        Bitmap saved = TestMedia.decode(new File(canvas.getStringExtra("canvasPicturePath")));
        assertEquals(120, saved.getWidth());
        // The point (90, 60) lies inside the blue photo; the thresholds allow for JPEG colour
        // drift.
        int blue = saved.getPixel(90, 60);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
    }
}
