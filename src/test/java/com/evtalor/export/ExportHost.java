package com.evtalor.export;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import androidx.appcompat.app.AppCompatDelegate;

import com.evtalor.Host;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.Utils.ImageWatermarkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part of the photo export (running the started service) and pixel checks on its file. */
final class ExportHost {

    private ExportHost() {
    }

    /**
     * Settings keeps its preferences, and AppCompat the delegates of live activities, in static
     * fields: the next test's app starts from fresh preferences, and a theme change there does not
     * recreate this test's activities. For @After.
     */
    static void freshStatics() {
        ReflectionHelpers.setStaticField(Settings.class, "prefs", null);
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    /**
     * Runs the ImageWatermarkService that was started last, waits for its worker thread to stop
     * the service, and returns its one result broadcast (isCompleted or isFailed).
     */
    static Intent runImageService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        int before = shadowOf(app).getBroadcastIntents().size();
        ServiceController<ImageWatermarkService> service = Robolectric.buildService(ImageWatermarkService.class, started).create();
        service.startCommand(0, 1);
        Host.await("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());
        Thread.sleep(200);
        Host.idle();
        List<Intent> results = new ArrayList<>();
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents()).subList(before, shadowOf(app).getBroadcastIntents().size())) {
            if (sent.getBooleanExtra("isCompleted", false) || sent.getBooleanExtra("isFailed", false)) {
                results.add(sent);
            }
        }
        assertEquals("result broadcasts", 1, results.size());
        service.destroy();
        return results.get(0);
    }

    /** The one file the export wrote under Common.getT_EzyWaterMark. */
    static File writtenFile(Application app) {
        File[] files = Common.getT_EzyWaterMark(app).listFiles(File::isFile);
        assertNotNull(files);
        assertEquals(1, files.length);
        return files[0];
    }

    /** Clears Common.getT_EzyWaterMark between exports (names only differ by the second). */
    static void clearWritten(Application app) {
        File[] files = Common.getT_EzyWaterMark(app).listFiles(File::isFile);
        for (int i = 0; files != null && i < files.length; i++) {
            assertTrue(files[i].delete());
        }
    }

    /** Copies a result to target/ for a look at it. */
    static void keep(File file, String name) throws Exception {
        Files.copy(file.toPath(), new File("target", name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Maps a rect in canvas-view coordinates onto the output bitmap, given where the view shows the photo. */
    static RectF map(RectF inView, RectF photoInView, Bitmap out) {
        float sx = out.getWidth() / photoInView.width();
        float sy = out.getHeight() / photoInView.height();
        return new RectF((inView.left - photoInView.left) * sx, (inView.top - photoInView.top) * sy,
                (inView.right - photoInView.left) * sx, (inView.bottom - photoInView.top) * sy);
    }

    static void assertColor(int expected, Bitmap bitmap, float x, float y) {
        int pixel = bitmap.getPixel((int) x, (int) y);
        String message = String.format("pixel (%d,%d) is #%06X, expected #%06X", (int) x, (int) y, pixel & 0xFFFFFF, expected & 0xFFFFFF);
        assertTrue(message, Math.abs(Color.red(pixel) - Color.red(expected)) < 40
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 40);
    }

    /** Pixels in the rect (clipped to the bitmap) that are near white. */
    static int countWhite(Bitmap bitmap, RectF rect) {
        int count = 0;
        for (int y = Math.max(0, (int) rect.top); y < Math.min(bitmap.getHeight(), (int) rect.bottom); y++) {
            for (int x = Math.max(0, (int) rect.left); x < Math.min(bitmap.getWidth(), (int) rect.right); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                    count++;
                }
            }
        }
        return count;
    }
}
