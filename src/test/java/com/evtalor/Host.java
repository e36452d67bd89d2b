package com.evtalor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part, which Robolectric leaves to the caller: it starts the activities that
 * the app asks for, runs the main looper, and takes screenshots.
 */
public final class Host {

    private Host() {
    }

    /** Sends the MAIN/LAUNCHER intent, runs past the splash and returns the activity that shows. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        for (Activity next = startNext(activity); next != null; next = startNext(activity)) {
            activity = next;
            idle();
        }
        return activity;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, or returns null when it asked for none. */
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** Runs what is due on the main looper, including short delays. */
    public static void idle() {
        ShadowLooper.idleMainLooper(Duration.ofMillis(600).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper between short sleeps until the condition holds (the app's other threads
     * post back to it), then once more so that what came with it (layout, listeners) is done too.
     * Fails after 60 s, a limit meant only for slow machines. The condition is not asked again once
     * it holds, so it may take what it finds (a started activity).
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(25);
            idle();
        }
        idle();
    }

    /** The billing stand-in back to its default, nothing owned and payments refused (static state: call it in @After). */
    public static void unpaid() {
        BillingClient.setOwnedSkusForTesting(BillingClient.SkuType.INAPP);
        BillingClient.setPaymentsAcceptedForTesting(false);
    }

    /**
     * Robolectric keeps static fields from test to test, so Settings would go on using the
     * preferences of an earlier test's app. This points it at the current app's own preferences,
     * emptied and given the defaults App.onCreate sets, as on a fresh install. Call it in @Before,
     * and in @After so that no setting of a test reaches a later one.
     */
    public static void freshSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Settings.class, "prefs", null);
        Settings.init(app);
        app.getSharedPreferences("EzyWatermarkSettingPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        CommonMethods.setSharedPreferencesForSaveImageFormatAndResolution(app);
        // AppCompat keeps the live activities of earlier tests in a static list; a night-mode
        // change would recreate them too.
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    /** Writes a PNG of the activity's window to target/<name>.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
