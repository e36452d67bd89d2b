/*
 * These tests change each image setting through the Settings screen, using SettingsSteps. They
 * then read the value back through Settings.get() and through the code that uses it: the export
 * extension, the resize size, the JPEG writer, the screen a picked photo opens, the template-name
 * prompt, the night mode, the restart language, the FAQ page, the help pager and the logout rows.
 * The default Locale and AppCompat's default night mode are process-wide, so restore puts them
 * back along with fresh settings after each test. press and settle give the canvas, which works on
 * other threads, time to finish.
 */
package com.evtalor.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.ExitActivity;
import com.evtalor.ezywatermarklite.HelpScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.HomeScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.ezywatermarklite.SettingsActivity;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.ezywatermarklite.dialog.TemplateNameDialog;
import com.evtalor.ezywatermarklite.enums.Appearance;
import com.evtalor.ezywatermarklite.enums.Language;
import com.evtalor.ezywatermarklite.enums.MaintainImageResolution;
import com.evtalor.ezywatermarklite.enums.PreserveFileFormat;
import com.evtalor.ezywatermarklite.newdesign.PreviewActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static com.evtalor.settings.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Image lite: each setting is stored, and the code that uses it reads it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest {

    /**
     * Captured when the test instance is built, so restore can undo the Locale.setDefault in the
     * language test.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void freshSettings() {
        Host.freshSettings();
    }

    @After
    public void restore() {
        Host.freshSettings();
        Locale.setDefault(locale);
        // The default night mode is static, so without this a dark or light choice would carry
        // into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void imageSettingsAreSavedAndReadBackByTheirUsers() throws Exception {
        HomeScreen home = home();
        SettingsActivity settings = settings(home);

        // File format: the export's file extension follows it (HEIC has no encoder: jpg).
        SwitchCompat preserve = settings.findViewById(R.id.preserveFileFormatSwitch);
        // Preserve is on by default: the extension follows the source, so png stays png and heic,
        // which has no encoder, becomes jpg.
        assertTrue(preserve.isChecked());
        assertEquals("png", CommonMethods.getSaveImageFormatExtension("/photos/beach.png", false));
        assertEquals("jpg", CommonMethods.getSaveImageFormatExtension("/photos/beach.heic", false));
        // Turning preserve off stores JPG, and a png source is then saved as jpg.
        preserve.performClick();
        Host.idle();
        assertEquals(PreserveFileFormat.JPG, Settings.get().getFileFormat());
        assertEquals("jpg", CommonMethods.getSaveImageFormatExtension("/photos/beach.png", false));
        tap(settings, R.id.pngOptionContainer);
        // The png option asks for confirmation, and only the positive button stores it; after that
        // even a jpg source saves as png.
        yes();
        assertEquals("png", CommonMethods.getSaveImageFormatExtension("/photos/beach.jpg", false));
        tap(settings, R.id.heicOptionContainer);
        // HEIC is stored without a prompt, but the extension still falls back to jpg.
        assertEquals(PreserveFileFormat.HEIC, Settings.get().getFileFormat());
        assertEquals("jpg", CommonMethods.getSaveImageFormatExtension("/photos/beach.png", false));

        // Resolution: the export's resize box follows it; "maintain" is the pro version's (upsell).
        tap(settings, R.id.imgRes1024OptionContainer);
        assertEquals(MaintainImageResolution.RES1024, Settings.get().getSaveImageResolution());
        // With the 1024 setting a 3000x2000 source comes out 960x640, scaled by 0.32 on both
        // sides; the 960 setting below gives 480x320, scaled by 0.16.
        assertEquals("960x640", Common.getCalculatedSize(settings, 0, 3000, 2000, false).getSize().toString());
        tap(settings, R.id.imgRes960OptionContainer);
        assertEquals("480x320", Common.getCalculatedSize(settings, 0, 3000, 2000, false).getSize().toString());
        // Tapping the maintain switch only shows the buy-pro message: the switch stays off and
        // MAINTAIN is never stored.
        tap(settings, R.id.maintainImageResSwitch);
        assertEquals(settings.getString(R.string.ID_BUY_PRO_VERSION), message());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.maintainImageResSwitch)).isChecked());
        assertTrue(Settings.get().getSaveImageResolution() != MaintainImageResolution.MAINTAIN);

        // JPEG quality: a tap at the slider's left end stores the floor of 10, at its right end 100;
        // the JPEG writer uses it.
        AppCompatSeekBar slider = settings.findViewById(R.id.sliderImageCompression);
        TextView percent = settings.findViewById(R.id.textCompressionPercentage);
        // A 600x400 photo written to the cache dir and read into an OpenCV Mat, so the same pixels
        // can be written at two qualities.
        File photo = TestMedia.photo(new File(settings.getCacheDir(), "beach.jpg"), 600, 400, Color.rgb(200, 120, 40));
        Mat mat = Imgcodecs.imread(photo.getPath());
        // A touch at x 0 stores the floor of 10 rather than 0, and the label shows it as a
        // percentage.
        touchAt(slider, 0);
        assertEquals(10, Settings.get().getJPEGCompression());
        assertEquals("10%", percent.getText().toString());
        File low = new File(settings.getCacheDir(), "low.jpg");
        assertTrue(CommonMethods.saveMatToPath(low.getPath(), mat));
        touchAt(slider, slider.getWidth());
        assertEquals(100, Settings.get().getJPEGCompression());
        File high = new File(settings.getCacheDir(), "high.jpg");
        assertTrue(CommonMethods.saveMatToPath(high.getPath(), mat));
        // The same Mat, written at 10 and then at 100, gives the smaller file at 10, showing
        // saveMatToPath reads the stored quality.
        assertTrue(low.length() + " < " + high.length(), low.length() < high.length());

        // Editing controls: a photo picked on Home opens in the preview while on, on the canvas when off.
        assertEquals(PreviewActivity.class.getName(), pickPhoto(home, photo).getComponent().getClassName());
        tap(settings, R.id.showEditingControlsSwitch);
        assertFalse(Settings.get().getShouldShowPreviewActivity());
        assertFalse(Settings.get().getShouldShowEditingControlDialog());
        Intent canvasIntent = pickPhoto(home, photo);
        assertEquals(CanvasActivity.class.getName(), canvasIntent.getComponent().getClassName());

        // Template-name prompt: saving the canvas as a template asks for a name while on; when off
        // it saves under a name of its own.
        Activity canvas = Host.start(canvasIntent);
        Host.await("the canvas", () -> canvas.findViewById(R.id.imageViewCanvas) != null);
        press(canvas, R.id.btnAddWatermarkMenu);
        press(canvas, R.id.btnText);
        press(canvas, R.id.btnAddWatermarkMenu);
        press(canvas, R.id.layoutNoTemplateFound);
        // While the name prompt is on, the save stops at a TemplateNameDialog; dismissing it
        // leaves nothing saved.
        assertTrue(String.valueOf(dialog()), dialog() instanceof TemplateNameDialog && dialog().isShowing());
        dialog().dismiss();
        // The Settings activity is still alive behind the canvas, so its switch can be flipped
        // between the two save attempts.
        tap(settings, R.id.setTemplateNameSwitch);
        assertFalse(Settings.get().getTemplateNameUIEnable());
        press(canvas, R.id.btnAddWatermarkMenu);
        press(canvas, R.id.layoutNoTemplateFound);
        assertFalse(dialog() instanceof TemplateNameDialog);
        File folder = new File(canvas.getFilesDir(), ".EzyWatermark/Templates");
        // The wait needs exactly one entry, which also shows the dismissed first attempt wrote no
        // template.
        Host.await("the template saved", () -> folder.list() != null && folder.list().length == 1);
        String[] templates = folder.list();
        assertTrue(templates[0], templates[0].startsWith("Template_"));

        // A second visit shows what was stored.
        settings.finish();
        settings = settings(home);
        assertFalse(((SwitchCompat) settings.findViewById(R.id.showEditingControlsSwitch)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.setTemplateNameSwitch)).isChecked());
        assertEquals("100%", ((TextView) settings.findViewById(R.id.textCompressionPercentage)).getText().toString());
    }

    /** The 4.07 upgrade reads its legacy keys and leaves the format and resolution that the current setters stored. */
    @Test
    public void upgradeFrom407KeepsTheCurrentFormatAndResolution() {
        Settings.get().setFileFormat(PreserveFileFormat.JPG);
        Settings.get().setSaveImageResolution(MaintainImageResolution.RES1024);
        // commit is synchronous, so the 4.07 version key is on disk before the migration reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("EzyWatermarkSettingPreferences", 0).edit().putString("appversion", "4.07").commit();

        Settings.MigrationClassForVersion407toNext legacy = Settings.get().retrieveAndDiscardPrefKeysOfVersion407(RuntimeEnvironment.getApplication());
        // The migration reports the format that setFileFormat stored: preserve off, with JPG's
        // ordinal, and the resolution stays RES1024.
        assertFalse(legacy.wasPreserveFormatTurnedOn());
        assertEquals(PreserveFileFormat.JPG.ordinal(), legacy.getPreserveFormat());
        assertEquals(MaintainImageResolution.RES1024, Settings.get().getSaveImageResolution());
    }

    @Test
    public void themeIsAppliedAndLanguageRestartsTheApp() throws Exception {
        HomeScreen home = home();
        SettingsActivity settings = settings(home);

        tap(settings, R.id.btnTheme);
        // Dark sets MODE_NIGHT_YES, stores DARK, switches the Settings screen's configuration to
        // night mode and updates the chosen-theme label.
        dialog().findViewById(R.id.btnDarkTheme).performClick();
        Host.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Appearance.DARK.name(), Settings.get().getChosen_Theme());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, settings.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(settings.getString(R.string.dark), ((TextView) settings.findViewById(R.id.txtThemeChosen)).getText().toString());
        tap(settings, R.id.btnTheme);
        dialog().findViewById(R.id.btnLightTheme).performClick();
        Host.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        tap(settings, R.id.btnTheme);
        // System maps to MODE_NIGHT_FOLLOW_SYSTEM and is stored as AUTO.
        dialog().findViewById(R.id.btnSystemTheme).performClick();
        Host.idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Appearance.AUTO.name(), Settings.get().getChosen_Theme());

        // German: stored on OK, then the app starts again through ExitActivity, in German, with the
        // default strings where German has none.
        tap(settings, R.id.btnChangeLanguage);
        dialog().findViewById(R.id.btnGerman).performClick();
        Host.idle();
        // Picking German first asks for a restart; only the positive button stores the language.
        assertEquals(settings.getString(R.string.restart_msg), message());
        yes();
        assertEquals(Language.GERMAN.name(), Settings.get().getChosen_Language());
        // The main looper is run one second ahead so the delayed start of ExitActivity takes
        // place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // CLEAR_TASK drops the old screens, so the app comes back fresh in the new language.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity restarted = Host.start(exit);
        // ExitActivity finishes at once and starts the launcher intent.
        assertTrue(restarted.isFinishing());
        Intent launcher = shadowOf(restarted).getNextStartedActivity();
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
        Activity shown = Host.start(launcher);
        // Three seconds of looper time let delayed starts fire; the loop then follows each started
        // screen until none starts another, which must end at Home.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (Activity next = Host.startNext(shown); next != null; next = Host.startNext(shown)) {
            shown = next;
            Host.idle();
        }
        assertTrue(String.valueOf(shown), shown instanceof HomeScreen);
        assertEquals("de", shown.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // German has no SETTINGS string, so the default resource is used even with the de locale.
        assertEquals("Settings", shown.getString(R.string.SETTINGS));

        // The FAQ follows the language: German's page (which leads to the English one), and the
        // suffix-less page for a language the app has no page for.
        settings = settings(shown);
        String german = faqUrl(settings);
        // The German FAQ asset exists and points on to the English page.
        assertTrue(german, german.endsWith("/photo_faqs/PhotoFAQ_de.html"));
        assertTrue(asset(settings, german).contains("url=PhotoFAQ.html"));
        // The FAQ page follows the default locale: with ru, which has no page of its own, the page
        // without a suffix is loaded.
        Locale.setDefault(new Locale("ru"));
        String russian = faqUrl(settings);
        assertTrue(russian, russian.endsWith("/photo_faqs/PhotoFAQ.html"));
        assertTrue(asset(settings, russian).contains("<html"));
    }

    @Test
    public void helpFaqAndSignOutRowsDoTheirWork() throws Exception {
        HomeScreen home = home();
        // Signed in to Facebook and Google Drive, through their stand-ins.
        LoginManager.getInstance().logInWithReadPermissions(home, Collections.singletonList("user_photos"));
        CommonMethods.addFBToken(home, true);
        GoogleSignInClient google = CommonMethods.getGoogleSignInClient(home);
        google.getSignInIntent();
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "me@example.com"));
        SettingsActivity settings = settings(home);

        // Help: the photo pages of the help pager; Skip closes it for good.
        tap(settings, R.id.helpContainer);
        Activity help = Host.startNext(settings);
        assertTrue(String.valueOf(help), help instanceof HelpScreen);
        ViewPager pager = help.findViewById(R.id.help_pager);
        // The help screen has six pages, opening on the first header.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(help.getString(R.string.screen1_header), ((TextView) pager.findViewById(R.id.help_header)).getText().toString());
        // The flag is set just before Skip, so the assertion after it shows Skip is what clears
        // it.
        Settings.get().setShouldShowHelpScreen(true);
        pager.findViewById(R.id.btnSkip).performClick();
        assertTrue(help.isFinishing());
        assertFalse(Settings.get().getShouldShowHelpScreen());

        // FAQ: the English photo page.
        String faq = faqUrl(settings);
        assertEquals("file:///android_asset/web_pages/faqs/photo_faqs/PhotoFAQ.html", faq);
        assertTrue(asset(settings, faq).contains("<html"));

        // Facebook and Google Drive log out after a YES, and their rows turn off.
        View facebook = settings.findViewById(R.id.logoutFacebookContainer);
        assertTrue(facebook.isEnabled());
        // After the positive button the Facebook token and its stored flag are cleared, the row
        // turns off and a message dialog confirms.
        tap(settings, R.id.logoutFacebookContainer);
        yes();
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(CommonMethods.getFBTokenPrefrence(settings));
        assertFalse(facebook.isEnabled());
        assertEquals(settings.getString(R.string.fb_logout_msg), ((TextView) dialog().findViewById(R.id.msg_textview)).getText().toString());
        View drive = settings.findViewById(R.id.logoutGoogleContainer);
        assertTrue(drive.isEnabled());
        // The Drive row follows the same pattern: no last signed-in account remains, the row turns
        // off and a message dialog confirms.
        tap(settings, R.id.logoutGoogleContainer);
        yes();
        assertNull(GoogleSignIn.getLastSignedInAccount(settings));
        assertFalse(drive.isEnabled());
        assertEquals(settings.getString(R.string.google_drive_logout_success), ((TextView) dialog().findViewById(R.id.msg_textview)).getText().toString());
    }

    /** Taps a view and lets the app finish the work it starts. */
    private static void press(Activity activity, int id) throws InterruptedException {
        // The click is followed by settle rather than a single idle, because the canvas does its
        // work on other threads.
        activity.findViewById(id).performClick();
        settle();
    }

    /** Runs the looper while the app works on its own threads. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms sleep and an idle, about one second, let background threads
        // finish and run what they post to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            Host.idle();
        }
    }
}
