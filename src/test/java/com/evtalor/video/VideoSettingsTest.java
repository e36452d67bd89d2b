/*
 * Checks video lite's Settings screen, opened from Home through the shared SettingsSteps helpers.
 * The first test finds image-only rows hidden and the HD capture and remove-logo rows shown, then
 * turns HD capture off and follows it into the stored setting, the quality extra Home puts on its
 * camera intent, and the switch of a reopened Settings screen. The second follows help to
 * HelpScreen with the video header, the FAQ link to an existing video FAQ page, and the
 * remove-logo row through its purchase dialog without a payment. Each test starts from default
 * settings; afterwards billing is reset to unpaid as well.
 */
package com.evtalor.video;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.HelpScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static com.evtalor.settings.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video lite's Settings: its own rows, stored and read back by their users, and its help, FAQ and logo purchase. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class VideoSettingsTest {

    @Before
    public void freshSettings() {
        Host.freshSettings();
    }

    @After
    public void unpaid() {
        // Billing goes back to unpaid too, so no purchase state carries into another test.
        Host.unpaid();
        Host.freshSettings();
    }

    @Test
    public void videoSettingsAreSavedAndReadBackByTheirUsers() throws Exception {
        HomeScreen home = home();
        SettingsActivity settings = settings(home);

        // The image rows give way to the HD capture and remove-logo rows.
        assertEquals(View.GONE, settings.findViewById(R.id.layoutForPreserveMaintainImageResolution).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layoutForJPGQuality).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.editingControlLayout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.captureHDVideoSwitchContainer).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.removeLogoSwitchContainer).getVisibility());

        // HD capture: the camera Home opens records in high quality while on, low when off.
        SwitchCompat hd = settings.findViewById(R.id.captureHDVideoSwitch);
        assertTrue(hd.isChecked());
        // EXTRA_VIDEO_QUALITY is 1 for high quality and 0 for low, so on by default means Home
        // asks the camera for 1.
        assertEquals(1, cameraQuality(home));
        hd.performClick();
        // Idling lets the switch's listener store the change before the setting is read.
        Host.idle();
        assertFalse(Settings.get().getsHDVideo());
        assertEquals(0, cameraQuality(home));
        settings.finish();
        // Finishing and reopening makes the switch take its state from stored settings instead of
        // the old view.
        settings = settings(home);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.captureHDVideoSwitch)).isChecked());
    }

    @Test
    public void helpFaqAndRemoveLogoAreTheVideoOnes() throws Exception {
        SettingsActivity settings = settings(home());

        tap(settings, R.id.helpContainer);
        Activity help = Host.startNext(settings);
        // The activity is the assertion message, so a failure names what was started instead.
        assertTrue(String.valueOf(help), help instanceof HelpScreen);
        ViewPager pager = help.findViewById(R.id.help_pager);
        assertEquals(help.getString(R.string.screen1_header_video), ((TextView) pager.findViewById(R.id.help_header)).getText().toString());

        String faq = faqUrl(settings);
        assertEquals("file:///android_asset/web_pages/faqs/video_faqs/VideoFAQ.html", faq);
        // Only shows the page exists among the app's assets and is HTML.
        assertTrue(asset(settings, faq).contains("<html"));

        // Remove logo, unpaid: the purchase dialog, no payment, the logo stays.
        tap(settings, R.id.removeLogoSwitchContainer);
        assertEquals(settings.getString(R.string.REMOVE_LOGO_MSG), message());
        // Payments are not accepted here, so confirming ends without a purchase: RemoveLogo stays
        // empty and the switch stays off.
        yes();
        assertEquals("", Settings.get().getRemoveLogo());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.removeLogoSwitch)).isChecked());
    }

    /** Takes a video with the camera from Home; returns the quality Home asks the camera for. */
    private static int cameraQuality(Activity home) {
        // Home first opens its source chooser; the camera button is tapped inside it.
        home.findViewById(R.id.btnSelectImageOrVideo).performClick();
        Host.idle();
        home.findViewById(R.id.btnCamera).performClick();
        Host.idle();
        // Takes the next recorded request, so each call reads the camera intent of its own tap.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        // -1 when the extra is absent, which fails either expected value.
        return camera.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1);
    }
}
