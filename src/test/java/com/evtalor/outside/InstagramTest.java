/*
 * Drives Home's Instagram button end to end under Robolectric against a local HTTP server that the
 * Outside rule runs over a temporary folder, with the app's Instagram addresses pointed at it. The
 * test first shows that with no network the button only shows a toast. With the network on, it
 * opens the picker's login dialog and fetches the login page itself, which the WebView would
 * otherwise do. It hands the redirect to the dialog's WebViewClient, which closes the dialog and
 * leads the picker to fill its grid from the served folder. Tapping the first cell must finish the
 * picker and start the canvas with a saved copy of that picture.
 */
package com.evtalor.outside;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.socialmedia.instagram.InstagramActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's Instagram button: the OAuth login dialog, the token exchange, the user's pictures
 * (carousels opened, videos left out) in a grid, and a picked picture opened on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstagramTest {

    /**
     * The rule sets the server's addresses in before(), which runs ahead of setUp and the test
     * body, so the app launched below already reads them.
     */
    @Rule
    public Outside outside = new Outside();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void pickedInstagramPictureOpensOnTheCanvas() throws Exception {
        // The user's media, newest first: a picture, a video and a carousel of two pictures.
        File media = outside.newFolder("instagram");
        // The picture is 120x80, and the checks at the end rely on that: the saved width must be
        // 120, and (90, 60) is three quarters across and down, inside the coloured part.
        File photo = TestMedia.photo(new File(media, "photo.jpg"), 120, 80, Color.BLUE);
        File video = new File(media, "clip.mp4");
        // Sixteen zero bytes are enough for the video, since the grid must leave it out and never
        // decode it.
        Files.write(video.toPath(), new byte[16]);
        File carousel = new File(media, "carousel");
        TestMedia.photo(new File(carousel, "c1.png"), 4, 4, Color.RED);
        TestMedia.photo(new File(carousel, "c2.png"), 4, 4, Color.GREEN);
        // These times order the entries newest first as photo, video, carousel, so the plain photo
        // lands at adapter position 0.
        photo.setLastModified(3_000_000_000_000L);
        video.setLastModified(2_000_000_000_000L);
        carousel.setLastModified(1_000_000_000_000L);
        // With the preview screen off, a picked picture goes straight to the canvas, so the
        // started activity can be checked directly.
        Settings.get().setShouldShowPreviewActivity(false);
        Activity home = Host.launch();

        // Offline, the click must show the network error toast and start no activity.
        Outside.network(false);
        home.findViewById(R.id.btnInstagram).performClick();
        assertEquals(home.getString(R.string.NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());

        Outside.network(true);
        home.findViewById(R.id.btnInstagram).performClick();
        InstagramActivity picker = (InstagramActivity) Host.startNext(home);
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        WebView login = loginDialog.findViewById(R.id.webView);
        String loginUrl = shadowOf(login).getLastLoadedUrl();
        // The login address must be the server's authorize path with the client id as the first
        // query parameter.
        assertTrue(loginUrl, loginUrl.startsWith(outside.server().url("instagram/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&")));
        // The host's part: the WebView loads the login page, which redirects to the app's page.
        HttpURLConnection page = (HttpURLConnection) new URL(loginUrl).openConnection();
        // Redirects are not followed so the Location header can be read; that address is the app's
        // own page, which the client must intercept.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // Returning true means the client took the redirect itself, and it closes the dialog.
        assertTrue(shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, redirect));
        assertFalse(loginDialog.isShowing());

        RecyclerView grid = picker.findViewById(R.id.rvInstagramMedia);
        // Three items means the plain photo plus the carousel's two pictures, with the video left
        // out.
        Host.await("the pictures", () -> grid.getAdapter().getItemCount() == 3);
        // Without a measure and a layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker finishes once it has started the canvas, so waiting on isFinishing ensures
        // the canvas intent has been recorded.
        Host.await("the canvas", () -> picker.isFinishing());
        Intent canvas = shadowOf(picker).getNextStartedActivity();
        assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
        Bitmap saved = TestMedia.decode(new File(canvas.getStringExtra("canvasPicturePath")));
        assertEquals(120, saved.getWidth());
        // Only the blue channel should be high at this pixel; the loose bounds allow for
        // compression in the saved file.
        int blue = saved.getPixel(90, 60);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
    }
}
