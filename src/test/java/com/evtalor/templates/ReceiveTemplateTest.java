/*
 * Builds a shared template archive as the sending device would, then checks that the app unpacks
 * it into its own template store. The archive holds a saved template folder whose template.json
 * points at a foreign path. That folder is zipped with the app's password, and the zip is wrapped
 * in a second password zip. The archive goes with the app's share action to the one activity that
 * handles it. After that activity finishes, the test reads the unpacked template.json and the list
 * screen.
 */
package com.evtalor.templates;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.Utils.AppConstants;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: a template shared from another device arrives as a password zip and joins the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveTemplateTest {

    @After
    public void tearDown() {
        // Settings are reset after each test so the next one starts from a fresh install.
        Host.freshSettings();
    }

    @Test
    public void sharedZipIsUnpackedIntoTheTemplatesAndListed() throws Exception {
        // Opened first so a fresh install exists; the list is opened from it only after the
        // template arrives.
        Activity home = home();
        // The sender's template folder, as it wrote it (its own folderpath), zipped once per
        // template and then together, both with the app's zip password.
        File sent = new File(app().getExternalCacheDir(), "sender");
        // savedTemplate writes under templatesRoot, so the folder is moved out next. Left there,
        // it would already be listed and the test would prove nothing.
        File folder = savedTemplate("Template_20230505_12_00_00", "From a friend", "05-05-2023", "hello", Color.CYAN, System.currentTimeMillis());
        File senderFolder = new File(sent, folder.getName());
        org.apache.commons.io.FileUtils.moveDirectory(folder, senderFolder);
        // A path from another device, so the receiver must rewrite folderpath to where it unpacks
        // the template.
        JSONObject senderJson = json(senderFolder).put("folderpath", "/data/user/0/other/files/.EzyWatermark/Templates/" + folder.getName());
        Files.write(new File(senderFolder, "template.json").toPath(), senderJson.toString().getBytes(StandardCharsets.UTF_8));
        // Both zip layers use the same ZIP_STANDARD encryption and the app's shared password.
        ZipParameters encrypted = new ZipParameters();
        encrypted.setEncryptFiles(true);
        encrypted.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        File inner = new File(sent, folder.getName() + ".zip");
        try (ZipFile zip = new ZipFile(inner, AppConstants.ZIP_PASSWORD.toCharArray())) {
            zip.addFolder(senderFolder, encrypted);
        }
        // The outer archive takes the file name the app expects for shared templates.
        File shared = new File(sent, AppConstants.SHARED_TEMPLATE_ZIP_NAME);
        try (ZipFile zip = new ZipFile(shared, AppConstants.ZIP_PASSWORD.toCharArray())) {
            zip.addFile(inner, encrypted);
        }

        Intent share = new Intent(AppConstants.ACTION_SHARE_TEMPLATE, Uri.fromFile(shared));
        List<ResolveInfo> receivers = app().getPackageManager().queryIntentActivities(share, 0);
        // Exactly one activity must answer the share action; none or two fails here, before
        // anything is sent.
        assertEquals(1, receivers.size());
        // An explicit class name lets Host.start launch that receiver directly.
        share.setClassName(app(), receivers.get(0).activityInfo.name);
        Activity receiver = Host.start(share);
        // The receiver finishing itself is taken as the sign that unpacking is done.
        Host.await("the template received", receiver::isFinishing);

        File received = new File(templatesRoot(), folder.getName());
        // The foreign folderpath has been replaced with the template's new absolute path.
        assertEquals(received.getAbsolutePath(), json(received).getString("folderpath"));
        assertEquals("hello", json(received).getJSONArray("info").getJSONObject(0).getString("text"));
        assertTrue(new File(received, "thumb.png").isFile());
        Activity list = templateList(home);
        ViewGroup recycler = list.findViewById(R.id.recyclerTemplatesList);
        // One row, because the sender's copy was moved out of the templates root.
        assertEquals(1, rows(recycler).size());
        assertEquals("From a friend", rowName(rows(recycler).get(0), R.id.WM_TemplateListViewItems_MiddleTextView));
    }
}
