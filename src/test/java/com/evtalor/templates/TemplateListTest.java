/*
 * Seeds the template store with four valid templates and one broken template.json, then drives
 * TemplateActivity against them. It checks the newest-first order and each row's thumbnail. It
 * renames through the long-press menu, deletes through the same menu with its confirmation, and
 * opens a template on the canvas. rename and names wrap the list steps that repeat; both read the
 * recycler's visible rows through TemplateSteps.
 */
package com.evtalor.templates;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.templates.TempBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.textView;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 2: TemplateActivity lists the saved templates, renames and deletes them, and opens one on the canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateListTest {

    /**
     * The id of the name text inside each template row.
     */
    private static final int NAME = R.id.WM_TemplateListViewItems_MiddleTextView;

    @After
    public void tearDown() {
        Host.freshSettings();
    }

    @Test
    public void listNewestFirstRenameDeleteAndOpen() throws Exception {
        Activity home = home();
        long now = System.currentTimeMillis();
        // Today in the app's stored date format, so the two newest templates share the same date.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // Modification times of 3 days, 2 days, 2 hours and 1 hour before now (86,400,000 ms is a
        // day, 7,200,000 ms two hours). The two today templates differ only by these times.
        savedTemplate("Template_20240101_10_00_00", "Oldest", "01-01-2024", "one", Color.RED, now - 3 * 86_400_000L);
        File older = savedTemplate("Template_20240102_10_00_00", "Older", "02-01-2024", "two", Color.GREEN, now - 2 * 86_400_000L);
        File todayOne = savedTemplate("Template_A", "Today one", today, "three", Color.BLUE, now - 7_200_000L);
        File todayTwo = savedTemplate("Template_B", "Today two", today, "four", Color.MAGENTA, now - 3_600_000L);
        // A template.json that lacks its fields is left out; the others are still listed.
        File broken = new File(templatesRoot(), "Template_20231231_10_00_00/template.json");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // It gets the newest time of all, so it would head the list if it were listed.
        broken.setLastModified(now);
        Activity list = templateList(home);
        ViewGroup recycler = list.findViewById(R.id.recyclerTemplatesList);

        // Newest first by modification time; the broken template is absent.
        assertEquals(List.of("Today two", "Today one", "Older", "Oldest"), names(recycler));
        // Each row shows its template's thumbnail.
        int[] thumbColors = {Color.MAGENTA, Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < thumbColors.length; i++) {
            ImageView thumb = rows(recycler).get(i).findViewById(R.id.WM_TemplateListViewItems_LeftImageView);
            // Thumbnails load after the rows appear, so each row is awaited before its pixel is
            // read.
            Host.await("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable);
            Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
            assertEquals(thumbColors[i], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }

        // Long press, Rename: the new name goes into template.json; a second rename too.
        rename(recycler, 0, "Renamed");
        assertEquals("Renamed", json(todayTwo).getString("templateName"));
        // A second rename of the same row checks that the first one left it editable.
        rename(recycler, 0, "Renamed again");
        assertEquals("Renamed again", json(todayTwo).getString("templateName"));
        assertEquals(List.of("Renamed again", "Today one", "Older", "Oldest"), names(recycler));

        // Long press, Delete, Yes: the template's files go.
        rows(recycler).get(2).performLongClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.textDeleteTemplate));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn));
        assertFalse(new File(older, "template.json").exists());
        assertFalse(new File(older, "thumb.png").exists());
        // The delete is confirmed with the app's own delete toast text.
        assertEquals(list.getString(R.string.ID_TEMPLATE_DELETE), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Renamed again", "Today one", "Oldest"), names(recycler));

        // A tap opens the template on the canvas.
        tap(rows(recycler).get(1));
        CanvasActivity canvas = canvasStartedBy(list);
        // The canvas receives a TempBean whose path is the template folder it opened.
        assertEquals(todayOne.getAbsolutePath(), ((TempBean) canvas.getIntent().getSerializableExtra("TempBean")).path);
        Host.await("the template's text", () -> textView(canvas) != null);
        assertEquals("three", textView(canvas).getText().toString());
        // The Save label shows the opened template is edited in template mode.
        assertEquals(canvas.getString(R.string.SAVE), ((TextView) canvas.findViewById(R.id.btnExport)).getText().toString());
    }

    /**
     * Long press, Rename, type the name and Save. The idle lets the list and template.json update
     * before the caller reads them.
     */
    private static void rename(ViewGroup recycler, int row, String name) {
        rows(recycler).get(row).performLongClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.textRenameTemplate));
        nameTemplate(name);
        Host.idle();
    }

    /**
     * Reads each visible row's name in display order.
     */
    private static List<String> names(ViewGroup recycler) {
        List<String> names = new ArrayList<>();
        for (View row : rows(recycler)) {
            names.add(rowName(row, NAME));
        }
        return names;
    }
}
