package com.evtalor.settings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ads.BannerAd;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.SettingsActivity;
import com.evtalor.iab.enums.OneTimePurchaseSku;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.evtalor.settings.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Image lite purchases: with the billing stand-in unpaid nothing opens; paid (set by the test) the flags turn on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

    @Before
    public void freshSettings() {
        Host.freshSettings();
    }

    @After
    public void unpaid() {
        Host.unpaid();
        Host.freshSettings();
    }

    @Test
    public void unpaidPurchasesEndWithFlagsOffAndFeaturesLocked() throws Exception {
        // Flags left on from before are reset by Home's purchase sync, as nothing is owned.
        Settings.get().setDisableAds(true);
        Settings.get().setPurchaseFont(true);
        Settings.get().setBatchPurchaseStatus(true);
        Settings.get().setRemoveLogo("YES");
        HomeScreen home = home();
        assertFalse(Settings.get().areAdsDisabled());
        assertFalse(Settings.get().areFontsPurchased());
        assertFalse(Settings.get().getBatchPurchaseStatus());
        assertEquals("", Settings.get().getRemoveLogo());

        // Remove ads: the purchase dialog, then no payment.
        SettingsActivity settings = settings(home);
        tap(settings, R.id.removeAdsSwitchContainer);
        assertEquals(settings.getString(R.string.DIS_ADS_MSG), message());
        yes();
        assertFalse(Settings.get().areAdsDisabled());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.removeAdsSwitch)).isChecked());
        assertTrue(adsShow(settings));

        // "Consume all" with nothing owned ends with its message.
        tap(settings, R.id.consumeAllContainer);
        assertEquals(settings.getString(R.string.comsume_process_completed), message());
        settings.finish();

        // Fonts: the sheet offers the purchase, which ends cancelled; no bundled font is listed.
        Dialog sheet = fontSheet(home);
        RecyclerView fonts = sheet.findViewById(R.id.recyclerFontsList);
        assertTrue(fonts.findViewById(R.id.btnPurchaseFonts).isShown());
        assertFalse(fontNames(fonts).contains("DejaVuSerif"));
        fonts.findViewById(R.id.btnPurchaseFonts).performClick();
        Host.idle();
        yes();
        assertEquals(sheet.getContext().getString(R.string.ID_CANCELLED_PURCHASE), message());
        assertFalse(Settings.get().areFontsPurchased());
        assertFalse(fontNames(fonts).contains("DejaVuSerif"));
    }

    @Test
    public void paidPurchasesTurnFlagsOnAndOpenLockedFeatures() throws Exception {
        // The account owns the batch and remove-logo items, and pays for what it buys now.
        BillingClient.setOwnedSkusForTesting(BillingClient.SkuType.INAPP,
                OneTimePurchaseSku.BatchWatermark.getSku(), OneTimePurchaseSku.RemoveLogo.getSku());
        BillingClient.setPaymentsAcceptedForTesting(true);
        HomeScreen home = home();
        assertTrue(Settings.get().getBatchPurchaseStatus());
        assertTrue(Settings.get().getRemoveLogo().equalsIgnoreCase("YES"));
        assertFalse(Settings.get().areAdsDisabled());

        SettingsActivity settings = settings(home);
        tap(settings, R.id.removeAdsSwitchContainer);
        yes();
        assertTrue(Settings.get().areAdsDisabled());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.removeAdsSwitch)).isChecked());
        assertEquals(settings.getString(R.string.purchased_succesfully), ShadowToast.getTextOfLatestToast());
        assertFalse(adsShow(settings));
        settings.finish();

        Dialog sheet = fontSheet(home);
        RecyclerView fonts = sheet.findViewById(R.id.recyclerFontsList);
        fonts.findViewById(R.id.btnPurchaseFonts).performClick();
        Host.idle();
        yes();
        assertEquals(sheet.getContext().getString(R.string.ID_ENOY_FONTS), message());
        assertTrue(Settings.get().areFontsPurchased());
        Host.await("the app's fonts listed", () -> fontNames(fonts).contains("DejaVuSerif"));

        // "Consume all" gives back what was bought: the flags it knows turn off.
        settings = settings(home);
        tap(settings, R.id.consumeAllContainer);
        assertEquals(settings.getString(R.string.comsume_process_completed), message());
        assertFalse(Settings.get().areAdsDisabled());
        assertFalse(Settings.get().areFontsPurchased());
        assertFalse(Settings.get().getBatchPurchaseStatus());
    }

    /** Whether a banner ad is asked for, as the canvas does on each resume. */
    private static boolean adsShow(Activity activity) {
        BannerAd banner = new BannerAd(activity);
        banner.loadBannerAd(() -> {
        });
        return banner.isBannerAdLoaded();
    }

    /** The names of the font rows the sheet shows (once its list has loaded). */
    private static List<String> fontNames(RecyclerView fonts) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fonts.getChildCount(); i++) {
            TextView name = fonts.getChildAt(i).findViewById(R.id.tvMainTextApplyFont);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Opens a photo on the canvas from Home (editing controls off), adds a text and opens its menu's font sheet. */
    private static Dialog fontSheet(HomeScreen home) throws Exception {
        Settings.get().setShouldShowPreviewActivity(false);
        File photo = TestMedia.photo(new File(home.getCacheDir(), "beach.jpg"), 600, 400, Color.BLUE);
        Activity canvas = Host.start(pickPhoto(home, photo));
        Host.await("the canvas", () -> canvas.findViewById(R.id.imageViewCanvas) != null);
        tap(canvas, R.id.btnAddWatermarkMenu);
        tap(canvas, R.id.btnText);
        tap(canvas, R.id.btnFontTextWatermarkMenu);
        Dialog sheet = dialog();
        Host.await("the font list", () -> ((RecyclerView) sheet.findViewById(R.id.recyclerFontsList)).getAdapter() != null);
        return sheet;
    }
}
