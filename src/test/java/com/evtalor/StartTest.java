/*
 * A Robolectric test runs the app from its launcher intent through Host.launch. It checks the
 * first screen of a fresh run: a HomeScreen whose help pager is visible, with its header showing
 * the string of the first help screen.
 */
package com.evtalor;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher intent reaches HomeScreen, which shows the help pager with the photo texts on a first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentReachesHomeScreenWithPhotoHelp() throws Exception {
        Activity shown = Host.launch();
        assertTrue(shown instanceof HomeScreen);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.help_pager).getVisibility());
        // The header is looked up inside help_pager, so a view with the same id elsewhere in the
        // window is not the one checked.
        TextView header = shown.findViewById(R.id.help_pager).findViewById(R.id.help_header);
        assertEquals(shown.getString(R.string.screen1_header), header.getText().toString());
    }
}
