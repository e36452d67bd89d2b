package com.evtalor.export;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.newdesign.ExportOrSaveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's main result: a text and a logo placed on the canvas over a real photo, exported
 * through ExportOrSaveActivity and ImageWatermarkService into a new file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class ExportTest {

    private static final int BLUE = Color.rgb(30, 60, 200);

    @After
    public void freshStatics() {
        ExportHost.freshStatics();
    }

    /**
     * A portrait photo stored sideways with EXIF "rotate 90" (pixels 1600x1200): the canvas shows it
     * upright, and the export writes it upright, at the lite default RES1600, as JPEG, with the text
     * and the logo where the canvas showed them. An export with no watermark is refused first.
     */
    @Test
    public void canvasExportWritesTextAndLogoOntoThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File photo = TestMedia.photo(new File(camera, "portrait.jpg"), 1600, 1200, BLUE);
        TestMedia.exifOrientation(photo, ExifInterface.ORIENTATION_ROTATE_90);
        File logo = TestMedia.photo(new File(camera, "logo.png"), 800, 400, Color.RED);

        Activity home = Host.launch();
        // As HomeScreen opens the canvas for a picked photo.
        Intent open = new Intent(home, CanvasActivity.class);
        open.putExtra("canvasPicturePath", photo.getAbsolutePath());
        open.putExtra("isTemplate", false);
        Activity canvas = Host.start(open);
        Host.await("the canvas laid out", () -> canvas.findViewById(R.id.imageViewCanvas) != null && canvas.findViewById(R.id.imageViewCanvas).getWidth() > 0);

        // No watermark yet: Export gives the code's own message and nothing is started.
        canvas.findViewById(R.id.btnExport).performClick();
        Host.idle();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(canvas.getString(R.string.cannot_proceed_without_watermarks), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(canvas).getNextStartedActivity());
        refused.dismiss();

        // A text, typed as is, aligned to the top left, then the menu's tick.
        canvas.findViewById(R.id.btnAddWatermarkMenu).performClick();
        canvas.findViewById(R.id.btnText).performClick();
        Host.idle();
        canvas.findViewById(R.id.btnMainTextChangeTextDone).performClick();
        canvas.findViewById(R.id.btnAlignTextWatermarkMenu).performClick();
        canvas.findViewById(R.id.btnTextWatermarkAlignTopLeft).performClick();
        canvas.findViewById(R.id.btnTickTextWatermarkMenu).performClick();
        Host.idle();
        // A logo picked from the gallery.
        canvas.findViewById(R.id.btnAddWatermarkMenu).performClick();
        canvas.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(canvas).getNextStartedActivityForResult().intent;
        shadowOf(canvas).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        Host.await("the logo and its menu", () -> find(canvas.findViewById(R.id.layoutForAddingWatermarksOnRuntime), WatermarkImageView.class) != null
                && canvas.findViewById(R.id.btnTickImageWatermarkMenu).isShown());
        // Aligned to the bottom left, then the menu's tick.
        canvas.findViewById(R.id.btnAlignImageWatermarkMenu).performClick();
        canvas.findViewById(R.id.btnImageWatermarkAlignBottomLeft).performClick();
        canvas.findViewById(R.id.btnTickImageWatermarkMenu).performClick();
        Host.idle();

        // Where the canvas shows the photo, the text and the logo (layout coordinates).
        View shown = canvas.findViewById(R.id.imageViewCanvas);
        RectF photoRect = new RectF(shown.getLeft(), shown.getTop(), shown.getRight(), shown.getBottom());
        TextView text = (TextView) ((ViewGroup) canvas.findViewById(R.id.addTextParentLayout)).getChildAt(0);
        RectF textRect = new RectF(text.getX(), text.getY(), text.getX() + text.getWidth(), text.getY() + text.getHeight());
        ImageView logoView = find(canvas.findViewById(R.id.layoutForAddingWatermarksOnRuntime), WatermarkImageView.class);
        RectF logoRect = new RectF(logoView.getDrawable().getBounds());
        logoView.getImageMatrix().mapRect(logoRect);

        canvas.findViewById(R.id.btnExport).performClick();
        Host.idle();
        Activity export = Host.startNext(canvas);
        assertTrue(export instanceof ExportOrSaveActivity);
        Intent result = ExportHost.runImageService();
        Host.idle();

        // The file under getT_EzyWaterMark: upright, RES1600 (box 768x1600 for a portrait), JPEG.
        File written = ExportHost.writtenFile(app);
        assertTrue(written.getName(), written.getName().matches("eZy_watermark_\\d{8}_\\d{6}\\.jpg"));
        Bitmap out = TestMedia.decode(written);
        assertEquals(768, out.getWidth());
        assertEquals(1024, out.getHeight());
        ExportHost.keep(written, "export_result.jpg");

        // The logo in its own colours where the canvas showed it (its black corner top-left),
        // the text's white in its box, and the photo unchanged elsewhere: its black quarter now
        // top-right (turned upright), blue in the other free corners.
        RectF logoOut = ExportHost.map(logoRect, photoRect, out);
        ExportHost.assertColor(Color.RED, out, logoOut.left + logoOut.width() * 0.75f, logoOut.top + logoOut.height() * 0.75f);
        ExportHost.assertColor(Color.BLACK, out, logoOut.left + logoOut.width() * 0.2f, logoOut.top + logoOut.height() * 0.2f);
        ExportHost.assertColor(BLUE, out, logoOut.left + logoOut.width() * 0.75f, logoOut.top - logoOut.height() * 0.1f);
        RectF textOut = ExportHost.map(textRect, photoRect, out);
        assertTrue("text pixels", ExportHost.countWhite(out, textOut) > textOut.width() * textOut.height() * 0.05);
        RectF besideText = new RectF(textOut.right + 5, textOut.top, textOut.right + 5 + textOut.width(), textOut.bottom);
        assertEquals(0, ExportHost.countWhite(out, besideText));
        ExportHost.assertColor(Color.BLACK, out, out.getWidth() * 0.75f, out.getHeight() * 0.1f);
        ExportHost.assertColor(BLUE, out, out.getWidth() * 0.1f, out.getHeight() * 0.1f);
        ExportHost.assertColor(BLUE, out, out.getWidth() * 0.9f, out.getHeight() * 0.9f);

        // Also in MediaStore under DCIM/eZyWatermark/WatermarkPhotos, as a JPEG whose EXIF says upright;
        // that copy is the saved path the result carries, and the export screen shows it.
        String saved = result.getStringExtra("SavedImagePath");
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ?", new String[]{"eZy_watermark_%"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("DCIM/eZyWatermark/WatermarkPhotos", row.getString(0).replaceAll("/$", ""));
            assertEquals("image/jpeg", row.getString(1));
            assertEquals(saved, row.getString(2));
        }
        assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(saved).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertEquals(out.getWidth(), TestMedia.decode(new File(saved)).getWidth());
        assertShowsSavedPhoto(export);

        // The notification's intent carries the saved path too: opening it shows the photo.
        PendingIntent tap = PendingIntent.getActivity(app, 1001, new Intent(app, ExportOrSaveActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(tap);
        Intent fromNotification = shadowOf(tap).getSavedIntent();
        assertEquals(saved, fromNotification.getStringExtra("SavedImagePath"));
        assertShowsSavedPhoto(Host.start(fromNotification));
    }

    private static void assertShowsSavedPhoto(Activity export) {
        assertEquals(export.getString(R.string.id_image_watermark_success_msg), ((TextView) export.findViewById(R.id.tvExportStatus)).getText().toString());
        assertNotNull(((ImageView) export.findViewById(R.id.ivExportSavedImage)).getDrawable());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
