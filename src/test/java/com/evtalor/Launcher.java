package com.evtalor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's launcher, not a test: `mvn test -Pstart-image` or `mvn test -Pstart-video`.
 * Robolectric is the Android host. The launcher sends the MAIN/LAUNCHER intent, which runs
 * App.onCreate and SplashActivity, runs the main looper past the splash delay, prints the activity
 * that shows and writes a PNG of its window to target/start-<package>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity shown = Host.launch();
        System.out.println("Showing: " + shown.getClass().getName());
        System.out.println("Screenshot: " + Host.screenshot(shown, "start-" + shown.getPackageName()));
    }
}
