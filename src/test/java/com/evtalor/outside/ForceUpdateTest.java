/*
 * Checks the force-update prompt, using a force.json served from Outside's "catalog" folder. The
 * installed version code is stored first. A file naming installed+1 is fetched only when online,
 * which sets the outdated flag and shows one update dialog. Its positive button opens the app's
 * store page and finishes Home. Rewritten to the installed version, the file clears the flag
 * without a second dialog. updateDialogs counts shown dialogs by their message.
 */
package com.evtalor.outside;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.Host;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home reads force.json from the catalog server and asks for an update only when it names a newer version. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForceUpdateTest {

    @Rule
    public Outside outside = new Outside();

    @Test
    public void homeShowsTheUpdateDialogOnlyForANewerVersion() throws Exception {
        long installed = Common.getCurrentAppVersion(RuntimeEnvironment.getApplication());
        Settings.get().setAppVersionCode(installed); // as App.onCreate stores it
        File forceJson = new File(outside.newFolder("catalog"), "force.json");
        // installed + 1 is newer than what was just stored.
        write(forceJson, installed + 1);

        // Offline nothing is fetched, and the stored flag (clear) shows nothing.
        Outside.network(false);
        Host.launch();
        assertTrue(outside.server().requests().isEmpty());
        // The stored outdated flag starts clear, so an offline launch shows nothing.
        assertEquals(0, updateDialogs());

        Outside.network(true);
        Activity home = Host.launch();
        // Exactly one, so the launch did not stack duplicate dialogs.
        Host.await("the update dialog", () -> updateDialogs() == 1);
        assertTrue(outside.server().requests().contains("GET /catalog/force.json"));
        assertTrue(Settings.get().usingOutdatedVersion());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        // Opens the store page for this app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
        assertTrue(home.isFinishing());

        // Equal to the installed version, so it is no longer newer.
        write(forceJson, installed);
        Host.launch();
        // Waits for the flag to clear, since a dialog not appearing cannot itself be awaited.
        Host.await("the version check", () -> !Settings.get().usingOutdatedVersion());
        // Still one, because getShownDialogs keeps the earlier dialog in its count.
        assertEquals(1, updateDialogs());
    }

    private static void write(File forceJson, long version) throws Exception {
        // Both version keys get the same value.
        Files.write(forceJson.toPath(), ("{\"AndroidPhotoVersion\": " + version + ", \"AndroidVideoVersion\": " + version + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static int updateDialogs() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.force_update_msg);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Dialogs without a message view are skipped; contentEquals compares any CharSequence.
            count += text != null && message.contentEquals(text.getText()) ? 1 : 0;
        }
        return count;
    }
}
