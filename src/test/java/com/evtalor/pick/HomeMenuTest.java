/*
 * Checks Home in the image lite app. The first test covers the first-run help pager: Next and Back
 * move between pages, and Skip hides the pager and stores that it should not show again, which a
 * second launch must respect. The second test checks the buttons that open other screens or send
 * rate and share intents. Both tests start from fresh settings, so the help flag is back at its
 * first-run value each time.
 */
package com.evtalor.pick;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.NewDesign2021.StartBatchWatermarkScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.TemplateActivity;
import com.evtalor.ezywatermarklite.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image lite: Home's first-run help pager, and the buttons that lead away from Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Running the reset both before and after keeps the help and preview flags from passing
     * between tests in the same Robolectric process.
     */
    @Before
    @After
    public void freshSettings() {
        Host.freshSettings();
    }

    @Test
    public void helpPagerPagesAndSkipKeepsItAwayOnNextStart() throws Exception {
        // HomeSteps.home clears FileProvider's cached roots, grants storage and launches the app
        // from the launcher, returning Home.
        HomeScreen home = HomeSteps.home();
        ViewPager pager = home.findViewById(R.id.help_pager);
        // With fresh settings this is a first run, so the pager must be showing.
        assertEquals(View.VISIBLE, pager.getVisibility());

        // The buttons are looked up on the page being shown, because the pager also holds
        // neighbouring pages that carry the same ids.
        page(pager).findViewById(R.id.btnNext).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(pager).findViewById(R.id.btnNext).performClick();
        assertEquals(2, pager.getCurrentItem());
        page(pager).findViewById(R.id.btnBack).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(pager).findViewById(R.id.btnSkip).performClick();
        assertEquals(View.GONE, pager.getVisibility());
        // Skip must both hide the pager and store the flag as off; the relaunch below checks that
        // the stored flag is obeyed.
        assertFalse(Settings.get().getShouldShowHelpScreen());

        Activity again = Host.launch();
        assertTrue(again instanceof HomeScreen);
        assertEquals(View.GONE, again.findViewById(R.id.help_pager).getVisibility());
    }

    @Test
    public void menuButtonsOpenTheirScreensAndSendRateAndShare() throws Exception {
        HomeScreen home = HomeSteps.home();
        home.findViewById(R.id.btnSelectMultipleImageVideo).performClick();
        // Host.startNext creates the activity that Home asked for, so its type can be checked.
        assertTrue(Host.startNext(home) instanceof StartBatchWatermarkScreen);
        home.findViewById(R.id.btnSelectTemplate).performClick();
        assertTrue(Host.startNext(home) instanceof TemplateActivity);
        home.findViewById(R.id.btnSettings).performClick();
        assertTrue(Host.startNext(home) instanceof SettingsActivity);

        home.findViewById(R.id.btnRateUs).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the market page for this app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());

        home.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share is wrapped in a chooser; the SEND intent inside it carries the store link for this
        // package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=" + home.getPackageName()));
    }

    /** The page the pager shows: the one whose number reads current item + 1. */
    private static View page(ViewPager pager) {
        // Pager items count from 0 while the page label counts from 1; for example, current item 1
        // looks for the label "2".
        String number = String.valueOf(pager.getCurrentItem() + 1);
        // Child order in a ViewPager does not follow page order, so each child's label is
        // compared.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (number.contentEquals(((TextView) child.findViewById(R.id.count)).getText())) {
                return child;
            }
        }
        // If no child carries the expected number, the test fails here instead of clicking a
        // button on the wrong page.
        throw new AssertionError("no page " + number);
    }
}
