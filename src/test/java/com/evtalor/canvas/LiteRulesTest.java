/*
 * Checks the lite limits on one canvas in a fixed order. It first seeds two recents with
 * thumbnails and two empty templates, then fills the three slots with a text, a gallery image and
 * an autograph. Another of a filled kind must bring that kind's replace dialog, where No leaves
 * the canvas alone and Yes removes the old watermark. A fourth watermark, the second recent and
 * the second template bring the upgrade prompt instead. assertStoreOpens checks each prompt's
 * positive button, and message reads each dialog's text.
 */
package com.evtalor.canvas;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.templates.TemplateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lite: one text or date, one image and one autograph watermark; one more of a kind brings the
 * replace dialog, a fourth the upgrade prompt; only the first recent and template are usable.
 * The upgrade prompts open the Play Store page of the paid app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class LiteRulesTest {

    /**
     * This is the store link that the positive button of every upgrade prompt must open, as the
     * data of a VIEW intent.
     */
    private static final String PRO_PAGE = "market://details?id=com.evtalor.ezywatermarkpro";

    @After
    public void tearDown() {
        CanvasScreen.close();
    }

    @Test
    public void oneOfEachKindAndFirstRecentAndTemplateOnly() throws Exception {
        // Two recents and two templates saved earlier.
        Application app = RuntimeEnvironment.getApplication();
        File logo = TestMedia.photo(new File(app.getCacheDir(), "logo.png"), 300, 200, Color.RED);
        for (int i = 0; i < 2; i++) {
            // The thumbnail is made from the path returned by the first save, so each seeded
            // recent has both its picture and its thumbnail.
            CommonMethods.saveRecentlyMarkedWatermarkImage_Thumbnail(app, CommonMethods.saveRecentlyMarkedWatermarkImage(app, logo.getPath()));
            File template = new File(app.getFilesDir(), ".EzyWatermark/Templates/Template_" + i);
            template.mkdirs();
            // Each template is a folder under the app's files directory, holding a JSON template
            // with no watermarks and named Template 0 or Template 1.
            TemplateUtils.writeJsonTemplate(template.getPath(), new ArrayList<>(), "Template " + i);
            // The 5 ms pause makes the second recent and template strictly newer than the first.
            Thread.sleep(5);
        }
        CanvasActivity canvas = CanvasScreen.open(800, 600);

        tap(canvas, R.id.btnText);
        type(canvas, "Lite");
        tap(canvas, R.id.btnAlignTextWatermarkMenu);
        tap(canvas, R.id.btnTextWatermarkAlignBottomLeft);
        tap(canvas, R.id.btnTickTextWatermarkMenu);
        CanvasScreen.pickFromGallery(canvas, logo);
        tap(canvas, R.id.btnTickImageWatermarkMenu);
        // The bottom bar is back once the two ticks have closed the text and image menus.
        assertEquals(View.VISIBLE, canvas.findViewById(R.id.layoutBottomBar).getVisibility());

        // A date beside the text: the text-or-date replace dialog; No keeps the canvas as it is.
        tap(canvas, R.id.btnDate);
        AlertDialog replace = (AlertDialog) CanvasScreen.latestDialog();
        assertEquals(canvas.getString(R.string.WMARK_REPLACEText), message(replace));
        // No keeps the text, adds no date, and leaves two entries.
        tap(replace.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Arrays.asList("text", "camera_library_facebook_catalog_recent"), CanvasScreen.kinds(canvas));
        assertEquals(2, CanvasScreen.watermarks(canvas).size());

        // A QR code beside the image: the image replace dialog; Yes swaps the image for the code.
        tap(canvas, R.id.btnQrCode);
        replace = (AlertDialog) CanvasScreen.latestDialog();
        // This message is the shared replace string with the image label filled in. The signature
        // dialog below uses the same string with "signature" filled in.
        assertEquals(canvas.getString(R.string.WMARK_REPLACE, canvas.getString(R.string.watermark_image_replace_lable)), message(replace));
        tap(replace.getButton(AlertDialog.BUTTON_POSITIVE));
        // Yes removes the image at once, before any QR text is typed.
        assertNull(CanvasScreen.imageView(canvas));
        type(canvas, "lite");
        Host.await("the QR code watermark", () -> CanvasScreen.imageView(canvas) != null);
        assertEquals("qrcode", CanvasScreen.watermarks(canvas).get(0).getStrWatermarkTypeName());
        // The QR code takes the freed image slot, so the count stays at two.
        assertEquals(2, CanvasScreen.watermarks(canvas).size());

        // The autograph is the third; a second one brings the signature replace dialog.
        tap(canvas, R.id.btnSignature);
        android.app.Dialog sheet = CanvasScreen.latestDialog();
        // Draws one stroke from (100, 200) to (300, 260) on the first child of the autograph area,
        // giving Apply something to save.
        CanvasScreen.stroke(((ViewGroup) sheet.findViewById(R.id.rlAutographCanvas)).getChildAt(0), 100, 200, 300, 260);
        tap(sheet.findViewById(R.id.btnApply));
        // The autograph arrives later, so the count of three is awaited.
        Host.await("the autograph watermark", () -> CanvasScreen.watermarks(canvas).size() == 3);
        tap(canvas, R.id.btnTickImageWatermarkMenu);
        assertEquals(Arrays.asList("text", "camera_library_facebook_catalog_recent", "autograph"), CanvasScreen.kinds(canvas));
        tap(canvas, R.id.btnSignature);
        replace = (AlertDialog) CanvasScreen.latestDialog();
        assertEquals(canvas.getString(R.string.WMARK_REPLACE, "signature"), message(replace));
        tap(replace.getButton(AlertDialog.BUTTON_NEGATIVE));

        // A fourth watermark: the add button's upgrade prompt.
        tap(canvas, R.id.btnAddWatermarkMenu);
        AlertDialog upgrade = (AlertDialog) CanvasScreen.latestDialog();
        assertEquals(canvas.getString(R.string.only_allow_3_watermarks), message(upgrade));
        // With three slots in use, the add button offers the upgrade instead of a menu.
        assertStoreOpens(canvas, upgrade);

        // Only the first recent and the first template: the others are locked and prompt the upgrade.
        tap(canvas, R.id.btnRecent);
        RecyclerView recents = canvas.findViewById(R.id.recyclerMenuRecentsList);
        Host.await("two recents listed", () -> recents.getChildCount() == 2);
        // The imageBlock view is the lock marker: it is hidden on the first recent and shown on
        // the second.
        assertEquals(View.GONE, recents.getChildAt(0).findViewById(R.id.imageBlock).getVisibility());
        assertEquals(View.VISIBLE, recents.getChildAt(1).findViewById(R.id.imageBlock).getVisibility());
        tap(recents.getChildAt(1).findViewById(R.id.rootView));
        upgrade = (AlertDialog) CanvasScreen.latestDialog();
        assertEquals(canvas.getString(R.string.ID_BUY_PRO_VERSION), message(upgrade));
        assertStoreOpens(canvas, upgrade);

        tap(canvas, R.id.btnTemplate);
        RecyclerView templates = canvas.findViewById(R.id.recyclerMenuTemplatesList);
        Host.await("two templates listed", () -> templates.getChildCount() == 2);
        // Tapping the locked second template brings the same upgrade prompt as the locked recent.
        tap(templates.getChildAt(1));
        upgrade = (AlertDialog) CanvasScreen.latestDialog();
        assertEquals(canvas.getString(R.string.ID_BUY_PRO_VERSION), message(upgrade));
        assertStoreOpens(canvas, upgrade);
        // The count is still three, so no locked tap or prompt added a watermark.
        assertEquals(3, CanvasScreen.watermarks(canvas).size());
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's android.R.id.message view; a dialog without that view makes this
        // throw a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertStoreOpens(CanvasActivity canvas, AlertDialog upgrade) {
        // Taps the positive button, then takes the next started activity off the shadow's queue,
        // so each call checks only the intent this prompt started.
        tap(upgrade.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent store = shadowOf(canvas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PRO_PAGE, store.getDataString());
    }
}
