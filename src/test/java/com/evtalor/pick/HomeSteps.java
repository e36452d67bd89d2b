package com.evtalor.pick;

import android.Manifest;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps on Home and the waits for the app's background work, shared by the pick tests. */
public final class HomeSteps {

    private HomeSteps() {
    }

    /** Starts the app from the launcher with storage granted and returns Home. */
    public static HomeScreen home() throws Exception {
        // Each test has its own data directories, but FileProvider keeps the roots it found first in a static cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (HomeScreen) Host.launch();
    }

    /** Opens the "select image" slider, taps one source and returns what Home asked the other app for. */
    public static ShadowActivity.IntentForResult pick(Activity home, int source) {
        home.findViewById(R.id.btnSelectImageOrVideo).performClick();
        Host.idle();
        home.findViewById(source).performClick();
        Host.idle();
        shadowOf(home).getNextStartedActivity();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Runs the looper while the app works on its own threads, then starts the activity it asked for. */
    public static Activity awaitNext(Activity from) throws Exception {
        Host.await("an activity started from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Activity next = Host.startNext(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        return next;
    }

    /** Hands the result the finished activity set back to the activity that asked for it, as the host does. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Waits for the canvas to show its background and returns the view that holds it. */
    public static ImageView awaitCanvas(Activity canvas) throws Exception {
        Host.await("the canvas view", () -> canvas.findViewById(R.id.imageViewCanvas) != null);
        ImageView view = canvas.findViewById(R.id.imageViewCanvas);
        assertNotNull("no canvas view", view);
        return view;
    }

    /** Checks that the canvas view keeps the w:h shape and fills the screen's width or its height under the status bar. */
    public static void assertFitsScreen(View view, int w, int h) {
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        float width = screen.widthPixels, height = screen.heightPixels - view.getResources().getDimensionPixelSize(id);
        int canvasWidth = view.getLayoutParams().width, canvasHeight = view.getLayoutParams().height;
        assertEquals(1f, Math.max(canvasWidth / width, canvasHeight / height), 0.01f);
        assertEquals(w / (float) h, canvasWidth / (float) canvasHeight, 0.02f);
    }
}
