/*
 * Launches the app the way the launcher does, then checks the package is video lite's, that
 * HomeScreen is the first activity, and that its first-run help pager is visible with the video
 * header on its first page.
 */
package com.evtalor.video;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Video lite: the launcher intent reaches HomeScreen, whose first-run help pager shows the video texts. */
@RunWith(RobolectricTestRunner.class)
public class VideoStartTest {

    @Test
    public void launcherIntentReachesHomeScreenWithVideoHelp() throws Exception {
        Activity shown = Host.launch();
        assertEquals("com.evtalor.ezyvideowatermarklite", shown.getPackageName());
        assertTrue(shown instanceof HomeScreen);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.help_pager).getVisibility());
        // The header is looked up inside the pager, so only the help page's own header counts.
        TextView header = shown.findViewById(R.id.help_pager).findViewById(R.id.help_header);
        assertEquals(shown.getString(R.string.screen1_header_video), header.getText().toString());
    }
}
