/*
 * These tests drive the report-a-bug button on the FAQ screen reached from Settings, then check
 * what the app starts or shows. With a mail handler registered in the shadow package manager, the
 * button starts a chooser wrapping an ACTION_SEND mail. That mail's stream is a content URI under
 * the package's FileProvider, and the zip behind it holds the log. With no handler, an AlertDialog
 * ending in the not-installed string appears and nothing starts. reportABugPage and emailApp set
 * the scene, awaitMail unwraps the chooser, and deleteAll clears the log folder so a plain file
 * can take its place.
 */
package com.evtalor.settings;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.evtalor.settings.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report a bug (Settings, then the FAQ page's button): the log, zipped, goes to an email app through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ReportBugTest {

    @Before
    @After
    public void freshSettings() {
        Host.freshSettings();
    }

    @Test
    public void reportABugMailsTheZippedLog() throws Exception {
        // The handler must be registered before the click: the second test shows that without one,
        // the click opens a dialog and starts no mail.
        emailApp();
        Activity web = reportABugPage();
        web.findViewById(R.id.reportABugButton).performClick();
        Intent mail = awaitMail(web);

        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/zip", mail.getType());
        // Without this read grant the receiving mail app could not open the content URI it is
        // handed.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        assertEquals(web.getPackageName() + ".FileProvider", zip.getAuthority());
        // Reading through the content resolver goes through the FileProvider itself, so this also
        // proves the URI resolves to a readable file.
        try (ZipInputStream in = new ZipInputStream(web.getContentResolver().openInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("EzyWatermarkLog.txt", entry.getName());
            String log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("Report a bug clicked"));
            assertTrue(log, log.contains("Storage: internal free"));
        }
    }

    @Test
    public void withoutEmailAppOrLogTheAppAnswersAndCarriesOn() throws Exception {
        Activity web = reportABugPage();
        web.findViewById(R.id.reportABugButton).performClick();
        // dialog() is the latest dialog shown; the wait ends once that is an AlertDialog.
        Host.await("the report dialog", () -> dialog() instanceof AlertDialog);
        // No activity was started: lacking a handler, the app answers with the dialog and sends no
        // mail.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(message(), message().startsWith("Email"));
        assertTrue(message(), message().endsWith(web.getString(R.string.ID_NOT_INSTALLED)));

        // No log can be written (a file stands where its folder goes): the mail goes without a zip.
        emailApp();
        // The log lives under this folder in the files dir; a plain file at the folder's path
        // stops the log from being written.
        File folder = new File(web.getFilesDir(), ".EzyWatermark");
        deleteAll(folder);
        // createNewFile returns false if anything still exists at the path, so this also checks
        // that deleteAll removed the whole tree.
        assertTrue(folder.createNewFile());
        web.findViewById(R.id.reportABugButton).performClick();
        Intent mail = awaitMail(web);
        // With the log unwritable the mail still goes, without a stream extra but with a body that
        // begins with the package name.
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App: " + web.getPackageName()));
    }

    /** Home, Settings, Report a bug: the FAQ page with its report button showing. */
    private static Activity reportABugPage() throws Exception {
        Activity settings = settings(home());
        tap(settings, R.id.reportABugContainer);
        Activity web = Host.startNext(settings);
        assertTrue(String.valueOf(web), web instanceof WebActivity);
        // Reached this way the report container is visible, while faqUrl in SettingsSteps asserts
        // it is GONE when the FAQ is opened from the toolbar.
        assertEquals(View.VISIBLE, web.findViewById(R.id.reportABugContainer).getVisibility());
        return web;
    }

    /** An email app on the device: it writes to mailto: addresses and sends attachments of any type. */
    private static void emailApp() throws IntentFilter.MalformedMimeTypeException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName compose = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // addActivityIfNotPresent keeps a repeat call from adding the component twice.
        pm.addActivityIfNotPresent(compose);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The mailto SENDTO filter is one of two filters on the component; the other, below,
        // accepts SEND.
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(compose, filter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        pm.addIntentFilterForActivity(compose, send);
    }

    /** Waits for the chooser the report starts and returns the mail it carries. */
    private static Intent awaitMail(Activity web) throws InterruptedException {
        // A one-element array, because a lambda can capture only effectively final locals;
        // getNextStartedActivity takes the intent off the queue, so the value seen in the check
        // must be kept.
        Intent[] started = {null};
        Host.await("a mail app started", () -> (started[0] = shadowOf(web).getNextStartedActivity()) != null);
        Intent chooser = started[0];
        // The mail arrives wrapped in a chooser; the real mail intent sits in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Deletes depth first: listFiles returns null for a plain file or a missing path, so recursion
     * stops there, and a failed delete is ignored.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
