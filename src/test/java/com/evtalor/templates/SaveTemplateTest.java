/*
 * Checks what saving a canvas in template mode writes to disk, and which screen the app opens next
 * for each entry point. Two tests start from the template list or from the batch screen and save
 * with saveAs. They then read the single template folder that templateFolders finds. The third
 * starts from a plain photo canvas and creates the template from the canvas menu's empty templates
 * tab. The first test checks thumb.png pixels, template.json's top fields, and both watermark
 * records against values captured from the live views before saving. floats turns a JSON number
 * array into a float array for those comparisons.
 */
package com.evtalor.templates;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.StartBatchWatermarkScreen;
import com.evtalor.ezywatermarklite.NewDesign2021.TemplateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.type;
import static com.evtalor.canvas.CanvasScreen.watermarks;
import static com.evtalor.templates.TemplateSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the canvas in template mode is saved as a template folder, and the app moves on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTemplateTest {

    @After
    public void tearDown() {
        // Settings are reset after each test so the next one starts from a fresh install.
        Host.freshSettings();
    }

    @Test
    public void saveWritesThumbLogoAndJsonThenOpensTemplateList() throws Exception {
        Activity list = templateList(home());
        CanvasActivity canvas = newTemplateFromLibrary(list,
                () -> tap(list.findViewById(R.id.WM_TemplateScreen_FloatingButton)), photo("bg.jpg", Color.BLUE));
        TextView text = addText(canvas);
        type(canvas, "Saved text");
        tap(canvas.findViewById(R.id.btnTickTextWatermarkMenu));
        // A 120 by 80 red logo, so one of its points can be found in the thumbnail by colour.
        ImageView image = addImage(canvas, TestMedia.photo(new File(app().getExternalCacheDir(), "logo.png"), 120, 80, Color.RED));
        // Aligned to the bottom right, then the menu's tick.
        tap(canvas.findViewById(R.id.btnAlignImageWatermarkMenu));
        // The bottom-right alignment moves the image away from its start, so the saved matrix is
        // not a plain default.
        tap(canvas.findViewById(R.id.btnImageWatermarkAlignBottomRight));
        tap(canvas.findViewById(R.id.btnTickImageWatermarkMenu));
        // The matrix and the logo's on-screen rectangle are captured after alignment, as the
        // values the JSON must hold.
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        RectF rect = new RectF(image.getDrawable().getBounds());
        image.getImageMatrix().mapRect(rect);
        // Index 0 here is the image watermark, since its logo path is compared byte for byte with
        // the copied logo. The JSON holds the records in the opposite order.
        String logoPath = watermarks(canvas).get(0).getWatermarkLogoPath();

        Activity next = saveAs(canvas, "Mine");

        // Saving from a template that began on the template list returns to TemplateActivity.
        assertTrue(next instanceof TemplateActivity);
        List<File> folders = templateFolders();
        assertEquals(1, folders.size());
        File folder = folders.get(0);
        // The folder name encodes the save moment as eight date digits and three two-digit time
        // parts, as in Template_20240101_10_00_00.
        assertTrue(folder.getName(), folder.getName().matches("Template_\\d{8}_\\d{2}_\\d{2}_\\d{2}"));

        // thumb.png: the watermark layer without the photo.
        Bitmap thumb = TestMedia.decode(new File(folder, "thumb.png"));
        android.view.View layer = canvas.findViewById(R.id.layoutForAddingWatermarksOnRuntime);
        // The thumbnail is the watermark layer's full size, not the photo's.
        assertEquals(layer.getWidth(), thumb.getWidth());
        assertEquals(layer.getHeight(), thumb.getHeight());
        // (90, 60) lies inside the 120 by 80 logo bitmap. The image matrix maps it to the canvas
        // pixel where the red logo must show.
        float[] logoPoint = {90, 60};
        image.getImageMatrix().mapPoints(logoPoint);
        assertEquals(Color.RED, thumb.getPixel((int) logoPoint[0], (int) logoPoint[1]));
        // The background photo is blue, so a low blue channel at this point shows the photo was
        // left out of the thumbnail.
        assertTrue("no photo", Color.blue(thumb.getPixel(20, 340)) < 100);

        JSONObject json = json(folder);
        assertEquals(folder.getAbsolutePath(), json.getString("folderpath"));
        // The date is stored as day-month-year, for example 05-05-2023, in the same US-locale
        // format.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), json.getString("date"));
        assertEquals("Mine", json.getString("templateName"));
        assertEquals(1, json.getInt("templateVersion"));
        JSONArray info = json.getJSONArray("info");
        // One record for each watermark, text and image.
        assertEquals(2, info.length());

        // Oldest watermark first: the text, then the image.
        JSONObject textRecord = info.getJSONObject(0);
        assertEquals("text", textRecord.getString("type"));
        assertEquals("Saved text", textRecord.getString("text"));
        assertEquals(text.getCurrentTextColor(), textRecord.getInt("textcolor"));
        assertEquals(text.getTextSize(), (float) textRecord.getDouble("textsize"), 0.01);
        assertEquals(text.getX(), (float) textRecord.getDouble("x_position"), 0.01);
        assertEquals(text.getY(), (float) textRecord.getDouble("y_position"), 0.01);
        assertEquals(text.getAlpha(), (float) textRecord.getDouble("opacity"), 0.01);

        JSONObject imageRecord = info.getJSONObject(1);
        assertEquals("IMG", imageRecord.getString("type"));
        // view_name is a file name inside the template folder, where the logo was copied.
        File logoCopy = new File(folder, imageRecord.getString("view_name"));
        assertArrayEquals(Files.readAllBytes(new File(logoPath).toPath()), Files.readAllBytes(logoCopy.toPath()));
        assertArrayEquals(matrix, floats(imageRecord.getJSONArray("matrix")), 0.001f);
        // The rect as left, right, top, bottom.
        assertArrayEquals(new float[]{rect.left, rect.right, rect.top, rect.bottom}, floats(imageRecord.getJSONArray("rect_scale")), 0.01f);
        // Only the lengths of transform (11) and pointxy (2) are checked, not their values.
        assertEquals(11, imageRecord.getJSONArray("transform").length());
        assertEquals(2, imageRecord.getJSONArray("pointxy").length());
    }

    @Test
    public void saveInBatchModeMovesOnToStartBatch() throws Exception {
        Activity home = home();
        // HomeScreen's multiple-selection button opens the batch screen, whose
        // no-portrait-template text starts a new template.
        tap(home.findViewById(R.id.btnSelectMultipleImageVideo));
        Activity batch = Host.startNext(home);
        CanvasActivity canvas = newTemplateFromLibrary(batch,
                () -> tap(batch.findViewById(R.id.textNoPortraitTemplateFound)), photo("bg.jpg", Color.GREEN));
        addText(canvas);
        tap(canvas.findViewById(R.id.btnTickTextWatermarkMenu));

        Activity next = saveAs(canvas, "For batch");

        // Printing the activity as the message shows which screen opened instead.
        assertTrue(String.valueOf(next), next instanceof StartBatchWatermarkScreen);
        assertEquals("For batch", json(templateFolders().get(0)).getString("templateName"));
    }

    @Test
    public void createTemplateFromTheCanvasMenuListsItInTheTemplatesTab() throws Exception {
        // This path starts from a photo canvas rather than template mode, so the template comes
        // from the canvas menu.
        CanvasActivity canvas = photoCanvas(home(), photo("photo.jpg", Color.BLUE));
        addText(canvas);
        type(canvas, "From the menu");
        tap(canvas.findViewById(R.id.btnTickTextWatermarkMenu));
        tap(canvas.findViewById(R.id.btnAddWatermarkMenu));
        tap(canvas.findViewById(R.id.btnTemplate));
        android.view.ViewGroup tab = canvas.findViewById(R.id.recyclerMenuTemplatesList);
        // The templates tab shows its empty-state layout only after reading the (empty) template
        // store.
        Host.await("the empty templates tab", () -> canvas.findViewById(R.id.layoutNoTemplateFound).getVisibility() == android.view.View.VISIBLE);

        // Tapping the empty state opens the name dialog, which nameTemplate fills and saves.
        tap(canvas.findViewById(R.id.layoutNoTemplateFound));
        nameTemplate("Menu made");

        // The tab's list refreshes after the save, so the test waits for the new row.
        Host.await("the template listed", () -> tab.getChildCount() == 1);
        assertEquals("Menu made", rowName(rows(tab).get(0), R.id.textTemplateName));
        JSONObject json = json(templateFolders().get(0));
        assertEquals("Menu made", json.getString("templateName"));
        assertEquals("From the menu", json.getJSONArray("info").getJSONObject(0).getString("text"));
        assertTrue(new File(templateFolders().get(0), "thumb.png").isFile());
    }

    /**
     * Each element is read as a double and narrowed to float. An empty JSON array gives an empty
     * result.
     */
    static float[] floats(JSONArray array) throws Exception {
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }
}
