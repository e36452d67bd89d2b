package com.evtalor.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.SettingsActivity;
import com.evtalor.ezywatermarklite.WebActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps to Settings and on its dialogs, shared by the settings and purchase tests of both flavours. */
public final class SettingsSteps {

    private SettingsSteps() {
    }

    /** Starts the app from the launcher with storage granted, skips the help pager and returns Home. */
    public static HomeScreen home() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeScreen home = (HomeScreen) Host.launch();
        home.findViewById(R.id.help_pager).findViewById(R.id.btnSkip).performClick();
        Host.idle();
        return home;
    }

    /** Taps Home's Settings button and returns the Settings screen it opens. */
    public static SettingsActivity settings(Activity home) throws Exception {
        home.findViewById(R.id.btnSettings).performClick();
        Activity next = Host.startNext(home);
        assertTrue(String.valueOf(next), next instanceof SettingsActivity);
        Host.idle();
        return (SettingsActivity) next;
    }

    /** Taps a view and runs what it posts. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    /** The dialog on top. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the AlertDialog on top. */
    public static String message() {
        return String.valueOf(((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText());
    }

    /** Taps the positive button of the AlertDialog on top. */
    public static void yes() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** Lifts a finger at x on the view after touching it there, as a tap on a slider. */
    public static void touchAt(View view, float x) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /** Taps the FAQ button in Settings' toolbar and returns the page the web screen loads. */
    public static String faqUrl(Activity settings) throws Exception {
        ViewGroup end = settings.findViewById(R.id.endButtonsContainer);
        end.getChildAt(0).performClick();
        Activity web = Host.startNext(settings);
        assertTrue(String.valueOf(web), web instanceof WebActivity);
        assertEquals(View.GONE, web.findViewById(R.id.reportABugContainer).getVisibility());
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Reads the asset a file:///android_asset/ URL names. */
    public static String asset(Activity activity, String url) throws Exception {
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Picks the photo from the library on Home and returns what Home starts with it. */
    public static Intent pickPhoto(Activity home, File photo) throws Exception {
        home.findViewById(R.id.btnSelectImageOrVideo).performClick();
        Host.idle();
        home.findViewById(R.id.btnLibrary).performClick();
        Host.idle();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent[] next = {null};
        Host.await("the screen Home starts", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }
}
