package com.evtalor.templates;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;
import com.evtalor.pick.HomeSteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evtalor.canvas.CanvasScreen.imageView;
import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.textView;
import static org.robolectric.Shadows.shadowOf;

/**
 * The template tests' hands and eyes: goes through the app's own screens as a user does (the host
 * only starts the activities asked for and answers the picker), waits for the background work, and
 * reads the template folders.
 */
final class TemplateSteps {

    private TemplateSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install: launcher to HomeScreen, storage granted. */
    static Activity home() throws Exception {
        Host.freshSettings();
        return HomeSteps.home();
    }

    /** HomeScreen's Templates button, then waits until the list is read. */
    static Activity templateList(Activity home) throws Exception {
        tap(home.findViewById(R.id.btnSelectTemplate));
        Activity list = Host.startNext(home);
        Host.await("the template list read", () -> !((Dialog) ReflectionHelpers.getField(list, "progDailog")).isShowing());
        return list;
    }

    /** A photo in the gallery, as the picker hands it back. */
    static File photo(String name, int color) throws Exception {
        return TestMedia.photo(new File(app().getExternalCacheDir(), name), 800, 600, color);
    }

    /** New template from TemplateActivity or StartBatch: Library, the photo picked, the canvas it opens. */
    static CanvasActivity newTemplateFromLibrary(Activity from, Runnable newTemplateButton, File photo) throws Exception {
        newTemplateButton.run();
        chooseItem(0);
        Intent pick = shadowOf(from).getNextStartedActivity();
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return canvasStartedBy(from);
    }

    /** Home, select image, Library (no preview), the photo picked: the canvas as HomeScreen opens it. */
    static CanvasActivity photoCanvas(Activity home, File photo) throws Exception {
        Settings.get().setShouldShowPreviewActivity(false);
        tap(home.findViewById(R.id.btnSelectImageOrVideo));
        tap(home.findViewById(R.id.btnLibrary));
        Intent pick = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return canvasStartedBy(home);
    }

    static CanvasActivity canvasStartedBy(Activity from) throws Exception {
        Host.await("the canvas started", () -> shadowOf(from).peekNextStartedActivity() != null);
        CanvasActivity canvas = (CanvasActivity) Host.startNext(from);
        Host.await("the canvas", () -> canvas.findViewById(R.id.imageViewCanvas) != null);
        return canvas;
    }

    /** Picks an item of the list dialog that shows last. */
    static void chooseItem(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(position), position, position);
        Host.idle();
    }

    /** Add watermark, Text. */
    static TextView addText(CanvasActivity canvas) throws Exception {
        tap(canvas.findViewById(R.id.btnAddWatermarkMenu));
        tap(canvas.findViewById(R.id.btnText));
        Host.await("the text watermark", () -> textView(canvas) != null);
        return textView(canvas);
    }

    /** Add watermark, Gallery, the logo picked. */
    static ImageView addImage(CanvasActivity canvas, File logo) throws Exception {
        tap(canvas.findViewById(R.id.btnAddWatermarkMenu));
        tap(canvas.findViewById(R.id.btnGallery));
        Intent pick = shadowOf(canvas).getNextStartedActivity();
        shadowOf(canvas).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        Host.await("the image watermark", () -> imageView(canvas) != null);
        return imageView(canvas);
    }

    /** Types a name into the template name dialog that shows, a key at a time, and presses Save. */
    static void nameTemplate(String name) {
        nameTemplate(ShadowDialog.getLatestDialog(), name);
    }

    static void nameTemplate(Dialog dialog, String name) {
        EditText box = dialog.findViewById(R.id.editTemplateName);
        box.setText("");
        for (char c : name.toCharArray()) {
            box.getText().append(String.valueOf(c));
        }
        tap(dialog.findViewById(R.id.textSave));
    }

    /** Canvas Save in template mode with the name typed; returns the screen it moves on to. */
    static Activity saveAs(CanvasActivity canvas, String name) throws Exception {
        tap(canvas.findViewById(R.id.btnExport));
        nameTemplate(name);
        Host.await("the screen after saving", () -> shadowOf(canvas).peekNextStartedActivity() != null);
        return Host.startNext(canvas);
    }

    static File templatesRoot() {
        return new File(app().getFilesDir(), ".EzyWatermark/Templates");
    }

    /** The template folders on disk, in name order. */
    static List<File> templateFolders() {
        File[] folders = templatesRoot().listFiles(File::isDirectory);
        List<File> list = new ArrayList<>(Arrays.asList(folders == null ? new File[0] : folders));
        list.sort(null);
        return list;
    }

    static JSONObject json(File folder) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(folder, "template.json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A template saved earlier (the format TemplateGenerator writes): one text record and a
     * thumbnail of one colour. Its template.json gets the given modification time.
     */
    static File savedTemplate(String folderName, String name, String date, String text, int thumbColor, long modified) throws Exception {
        return savedTemplate(folderName, name, date, text, thumbColor, modified, null);
    }

    /** The same with an image record after the text: the logo copied in, moved to (60, 150), opacity 0.6. */
    static File savedTemplate(String folderName, String name, String date, String text, int thumbColor, long modified, File logo) throws Exception {
        File folder = new File(templatesRoot(), folderName);
        folder.mkdirs();
        Bitmap thumb = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(thumbColor);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "thumb.png"))) {
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject record = new JSONObject().put("type", "text").put("date", date).put("text", text)
                .put("rotation", -20).put("opacity", 0.7).put("font", "-1").put("textcolor", Color.YELLOW)
                .put("shadow", false).put("x_scale", 1).put("y_scale", 1).put("textsize", 44)
                .put("x_position", 30).put("y_position", 120).put("shadow_color", Color.BLACK);
        JSONArray info = new JSONArray().put(record);
        if (logo != null) {
            Files.copy(logo.toPath(), new File(folder, logo.getName()).toPath());
            info.put(new JSONObject().put("type", "IMG").put("date", date).put("view_name", logo.getName())
                    .put("imgwatermarktype", "image").put("opacity", 0.6).put("img_scale", 0).put("view_template_version", 1)
                    .put("matrix", new JSONArray(new float[]{1, 0, 60, 0, 1, 150, 0, 0, 1}))
                    .put("rect_scale", new JSONArray(new float[]{60, 180, 150, 230}))
                    .put("pointxy", new JSONArray(new float[]{0, 0}))
                    .put("transform", new JSONArray(new float[11])));
        }
        JSONObject template = new JSONObject().put("folderpath", folder.getAbsolutePath()).put("date", date)
                .put("templateName", name).put("templateVersion", 1).put("info", info);
        File json = new File(folder, "template.json");
        Files.write(json.toPath(), template.toString().getBytes(StandardCharsets.UTF_8));
        json.setLastModified(modified);
        return folder;
    }

    /** The rows a RecyclerView shows. */
    static List<View> rows(ViewGroup recycler) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    static String rowName(View row, int nameId) {
        return ((TextView) row.findViewById(nameId)).getText().toString();
    }

    /** The message of the alert dialog that shows last. */
    static String alertMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The title of the alert dialog that shows last. */
    static String alertTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }
}
