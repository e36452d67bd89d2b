/*
 * Enforces the template naming rules on the canvas save dialog and on the list's rename dialog.
 * Two templates are seeded first, named "Taken" and "Other". Typed blocked characters must vanish
 * from the name box. An empty name and the existing name "Taken" must each raise the code's alert
 * with its message and title. After each refusal, nothing is written and the dialog or file keeps
 * its state.
 */
package com.evtalor.templates;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The name rules: the name box drops the blocked characters, and an empty name or one already in
 * use is refused with the code's messages, when saving and when renaming.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateNameRulesTest {

    @After
    public void tearDown() {
        // Settings are reset after each test so the next one starts from a fresh install.
        Host.freshSettings();
    }

    @Test
    public void blockedCharactersEmptyAndDuplicateNames() throws Exception {
        Activity home = home();
        long now = System.currentTimeMillis();
        savedTemplate("Template_1", "Taken", "01-01-2024", "one", Color.RED, now - 60_000);
        // "Other" is thirty seconds newer than "Taken", so it is listed in row 0.
        File other = savedTemplate("Template_2", "Other", "02-01-2024", "two", Color.GREEN, now - 30_000);
        Activity list = templateList(home);
        CanvasActivity canvas = newTemplateFromLibrary(list,
                () -> tap(list.findViewById(R.id.WM_TemplateScreen_FloatingButton)), photo("bg.jpg", Color.BLUE));
        addText(canvas);
        tap(canvas.findViewById(R.id.btnTickTextWatermarkMenu));
        // Save on a template-mode canvas opens the name dialog instead of saving straight away.
        tap(canvas.findViewById(R.id.btnExport));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        EditText box = nameDialog.findViewById(R.id.editTemplateName);

        // Each character is appended on its own, as typing does, so the box's input filter sees
        // the slash, backslash, dot, comma and both quote marks singly.
        for (char c : "a/b\\c.d,e\"f'g".toCharArray()) {
            box.getText().append(String.valueOf(c));
        }
        // Only the letters remain, so "a/b\c.d,e\"f'g" becomes "abcdefg".
        assertEquals("abcdefg", box.getText().toString());

        nameTemplate(nameDialog, "");
        assertEquals(canvas.getString(R.string.id_enter_template_name), alertMessage());
        nameTemplate(nameDialog, "Taken");
        assertEquals(canvas.getString(R.string.id_template_with_same_name_exists), alertMessage());
        assertEquals(canvas.getString(R.string.id_set_template_name), alertTitle());
        // After both refusals, the name dialog stays open and still only the two seeded folders
        // exist, so nothing was saved.
        assertTrue(nameDialog.isShowing());
        assertEquals(2, templateFolders().size());

        // Renaming on the list to a name in use is refused too; the file keeps its name.
        ViewGroup recycler = list.findViewById(R.id.recyclerTemplatesList);
        assertEquals("Other", rowName(rows(recycler).get(0), R.id.WM_TemplateListViewItems_MiddleTextView));
        rows(recycler).get(0).performLongClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.textRenameTemplate));
        // Renaming "Other" to the name already in use is refused with the edit-name title.
        nameTemplate("Taken");
        assertEquals(list.getString(R.string.id_template_with_same_name_exists), alertMessage());
        assertEquals(list.getString(R.string.id_edit_template_name), alertTitle());
        // template.json and the row both keep the old name.
        assertEquals("Other", json(other).getString("templateName"));
        assertEquals("Other", rowName(rows(recycler).get(0), R.id.WM_TemplateListViewItems_MiddleTextView));
    }
}
