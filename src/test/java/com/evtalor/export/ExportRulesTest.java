package com.evtalor.export;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.SettingsActivity;
import com.evtalor.ezywatermarklite.WatermarkImage;
import com.evtalor.ezywatermarklite.WatermarkImageText;
import com.evtalor.ezywatermarklite.WatermarkText;
import com.evtalor.ezywatermarklite.Utils.ImageWatermarkService;
import com.evtalor.ezywatermarklite.newdesign.CommonClass.WatermarkImageView;
import com.evtalor.ezywatermarklite.parcable.IntentImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WMRect;
import com.evtalor.ezywatermarklite.parcable.WatermarkImageParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkParcelable;
import com.evtalor.ezywatermarklite.parcable.WatermarkTextParcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the photo export rests on, run through ImageWatermarkService with the request the
 * canvas builds (CanvasActivity.saveImageWatermark / getWatermarkList): size and type from
 * Settings, the EXIF rotation, and the mapping of each watermark from the canvas view to the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class ExportRulesTest {

    private static final int BLUE = Color.rgb(30, 60, 200);

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void freshStatics() {
        ExportHost.freshStatics();
    }

    /** Lite: RES1600 and PRESERVE until Settings says otherwise; never upscaled; the extension follows the format. */
    @Test
    public void sizeAndTypeFollowSettings() throws Exception {
        File png = TestMedia.photo(new File(app.getCacheDir(), "landscape.png"), 2000, 1000, BLUE);
        File jpg = TestMedia.photo(new File(app.getCacheDir(), "landscape.jpg"), 2000, 1000, BLUE);
        File small = TestMedia.photo(new File(app.getCacheDir(), "small.jpg"), 600, 300, BLUE);
        File logo = TestMedia.photo(new File(app.getCacheDir(), "logo.png"), 100, 50, Color.RED);
        WatermarkParcelable mark = logo(logo, translated(20, 20), 1f);

        assertExport(png, mark, ".png", 1536, 768);     // box 1600x768
        assertExport(jpg, mark, ".jpg", 1536, 768);
        assertExport(small, mark, ".jpg", 600, 300);

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.imgRes1024OptionContainer).performClick();
        settings.findViewById(R.id.jpgOptionContainer).performClick();
        assertExport(png, mark, ".jpg", 1024, 512);     // box 1024x640

        settings.findViewById(R.id.imgRes960OptionContainer).performClick();
        settings.findViewById(R.id.pngOptionContainer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertExport(jpg, mark, ".png", 640, 320);      // box 960x320
    }

    /** EXIF 90, 180 and 270 turn the photo upright before the watermark goes on, and the saved copy says upright. */
    @Test
    public void exifRotationTurnsThePhotoUpright() throws Exception {
        File logo = TestMedia.photo(new File(app.getCacheDir(), "logo.png"), 100, 50, Color.RED);
        int[][] cases = {
                // orientation, width, height, black quarter's corner (x, y as 0 or 1)
                {ExifInterface.ORIENTATION_ROTATE_90, 768, 1024, 1, 0},
                {ExifInterface.ORIENTATION_ROTATE_180, 1024, 768, 1, 1},
                {ExifInterface.ORIENTATION_ROTATE_270, 768, 1024, 0, 1},
        };
        for (int[] c : cases) {
            File photo = TestMedia.photo(new File(app.getCacheDir(), "exif" + c[0] + ".jpg"), 1600, 1200, BLUE);
            TestMedia.exifOrientation(photo, c[0]);
            // The canvas view shows the upright photo at a quarter of its size; the logo near its bottom right.
            RectF view = c[1] < c[2] ? new RectF(0, 0, 300, 400) : new RectF(0, 0, 400, 300);
            Intent result = export(photo, view, logo(logo, translated(view.right - 110, view.bottom - 60), 1f));
            Bitmap out = TestMedia.decode(ExportHost.writtenFile(app));
            assertEquals(c[1], out.getWidth());
            assertEquals(c[2], out.getHeight());
            ExportHost.assertColor(Color.BLACK, out, out.getWidth() * (0.25f + c[3] * 0.5f), out.getHeight() * (0.25f + c[4] * 0.5f));
            ExportHost.assertColor(BLUE, out, out.getWidth() * (0.75f - c[3] * 0.5f), out.getHeight() * (0.25f + c[4] * 0.5f));
            ExportHost.assertColor(Color.RED, out, out.getWidth() * (1 - 35f / view.width()), out.getHeight() * (1 - 23f / view.height()));
            String saved = result.getStringExtra("SavedImagePath");
            assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(saved).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }
    }

    /**
     * A logo shown at half size, turned 90 degrees clockwise, at half opacity, and a text turned 30
     * degrees clockwise: in the photo (twice the view's size) each lands where the view showed it,
     * at twice the view's size, turned the same way, the logo blended half with the photo.
     */
    @Test
    public void watermarksAreMappedFromTheViewToThePhoto() throws Exception {
        File photo = TestMedia.photo(new File(app.getCacheDir(), "photo.png"), 1000, 600, BLUE);
        File logo = TestMedia.photo(new File(app.getCacheDir(), "logo.png"), 200, 100, Color.RED);
        Matrix shown = new Matrix();
        shown.postScale(0.5f, 0.5f);
        shown.postRotate(90);
        shown.postTranslate(350, 150);                  // the logo now covers (300,150)-(350,250) in the view
        WatermarkParcelable faded = logo(logo, shown, 0.5f);
        TextView text = whiteText(100, 200);
        text.setRotation(30);
        PointF textCenter = new PointF(2 * (100 + text.getWidth() / 2f), 2 * (200 + text.getHeight() / 2f));
        WatermarkParcelable turned = text(text, 0);

        export(photo, new RectF(0, 0, 500, 300), faded, turned);
        Bitmap out = TestMedia.decode(ExportHost.writtenFile(app));
        assertEquals(1000, out.getWidth());
        // The logo at (600,300)-(700,500): its black corner, turned clockwise, at the top right.
        int halfRed = Color.rgb((255 + 30) / 2, 30, 100);
        int halfBlack = Color.rgb(15, 30, 100);
        ExportHost.assertColor(halfBlack, out, 675, 350);
        ExportHost.assertColor(halfRed, out, 625, 350);
        ExportHost.assertColor(halfRed, out, 650, 470);
        ExportHost.assertColor(BLUE, out, 590, 400);
        ExportHost.assertColor(BLUE, out, 710, 400);
        ExportHost.assertColor(BLUE, out, 650, 290);
        ExportHost.assertColor(BLUE, out, 650, 510);
        // The text around the same centre, its left end higher than its right end.
        RectF around = new RectF(textCenter.x - 200, textCenter.y - 150, textCenter.x + 200, textCenter.y + 150);
        PointF all = whiteCentroid(out, around, -1);
        assertEquals(textCenter.x, all.x, 10);
        assertEquals(textCenter.y, all.y, 10);
        assertTrue(whiteCentroid(out, around, 0).y < whiteCentroid(out, around, 1).y - 40);
    }

    /** The top entry carrying a logo and a text is saved once, with both on the photo. */
    @Test
    public void anEntryWithALogoAndATextIsSavedOnceWithBoth() throws Exception {
        File photo = TestMedia.photo(new File(app.getCacheDir(), "photo.png"), 800, 600, BLUE);
        File logo = TestMedia.photo(new File(app.getCacheDir(), "logo.png"), 100, 50, Color.RED);
        TextView text = whiteText(200, 200);
        WatermarkParcelable both = logo(logo, translated(20, 20), 1f);
        WatermarkParcelable written = text(text, 0);
        both.setWatermarkText(written.getWatermarkText());
        both.setPointTextView(written.getPointTextView());

        export(photo, new RectF(0, 0, 400, 300), both);
        Bitmap out = TestMedia.decode(ExportHost.writtenFile(app));
        ExportHost.assertColor(Color.RED, out, 200, 120);
        assertTrue(ExportHost.countWhite(out, new RectF(380, 380, 420 + 2 * text.getWidth(), 420 + 2 * text.getHeight())) > 50);
    }

    /** A grayscale photo with no watermark is saved as it is. */
    @Test
    public void aGrayscalePhotoIsSaved() throws Exception {
        java.awt.image.BufferedImage gray = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
        java.awt.Graphics2D painter = gray.createGraphics();
        painter.setColor(new java.awt.Color(128, 128, 128));
        painter.fillRect(0, 0, 400, 300);
        painter.dispose();
        File photo = new File(app.getCacheDir(), "gray.png");
        javax.imageio.ImageIO.write(gray, "png", photo);

        Intent result = export(photo, new RectF(0, 0, 400, 300));
        assertFalse(result.getBooleanExtra("isFailed", false));
        ExportHost.assertColor(Color.rgb(128, 128, 128), TestMedia.decode(ExportHost.writtenFile(app)), 200, 150);
    }

    /** A save that fails (the output folder cannot be made) reports the failure alone. */
    @Test
    public void failedSaveReportsOnlyTheFailure() throws Exception {
        File photo = TestMedia.photo(new File(app.getCacheDir(), "photo.jpg"), 800, 600, BLUE);
        File logo = TestMedia.photo(new File(app.getCacheDir(), "logo.png"), 100, 50, Color.RED);
        Files.write(new File(app.getCacheDir(), "eZyWatermark").toPath(), new byte[]{1});
        Intent result = export(photo, new RectF(0, 0, 400, 300), logo(logo, translated(10, 10), 1f));
        assertTrue(result.getBooleanExtra("isFailed", false));
        assertFalse(Common.getT_EzyWaterMark(app).exists());
    }

    private void assertExport(File photo, WatermarkParcelable mark, String extension, int width, int height) throws Exception {
        export(photo, new RectF(0, 0, 400, 200), mark);
        File written = ExportHost.writtenFile(app);
        assertTrue(written.getName(), written.getName().endsWith(extension));
        byte[] head = Files.readAllBytes(written.toPath());
        assertEquals(extension, head[0] == (byte) 0x89 && head[1] == 'P' ? ".png" : head[0] == (byte) 0xFF && head[1] == (byte) 0xD8 ? ".jpg" : "?");
        Bitmap out = TestMedia.decode(written);
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
    }

    /** The request as ExportOrSaveActivity passes it on, run through the service; returns its result broadcast. */
    private Intent export(File photo, RectF canvasView, WatermarkParcelable... marks) throws Exception {
        ExportHost.clearWritten(app);
        IntentImageParcelable request = new IntentImageParcelable();
        request.strCanvasImagePath = photo.getAbsolutePath();
        request.canvasViewRect = new WMRect(canvasView);
        for (WatermarkParcelable mark : marks) {
            request.watermarksList.add(mark);
        }
        app.startService(new Intent(app, ImageWatermarkService.class).putExtra("imageParcelable", request));
        Intent result = ExportHost.runImageService();
        Host.idle();
        return result;
    }

    /** An image watermark as getWatermarkList records it: the drawn matrix, saved and mapped onto the drawable. */
    private WatermarkParcelable logo(File file, Matrix matrix, float alpha) {
        WatermarkImageView view = new WatermarkImageView(app);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        view.setImageBitmap(bitmap);
        view.setImageMatrix(matrix);
        view.setAlpha(alpha);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        WatermarkImage image = new WatermarkImage(view, rect, matrix, new PointF(), new Matrix(matrix), file.getAbsolutePath(), 0, 1,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        WatermarkImageText entry = new WatermarkImageText(image, null, rect, null, "Image");
        WatermarkParcelable mark = new WatermarkParcelable(entry, entry.getWatermarkLogoPath(), entry.getStrWatermarkTypeName(), entry.getWatermarkAlpha(), entry.getWatermarkRect());
        mark.setWatermarkImage(new WatermarkImageParcelable(image, image.getImageViewRectSize()));
        mark.setWatermarkRect(entry.getObjRectFImaveView());
        return mark;
    }

    /** A text watermark as getWatermarkList records it from the laid-out TextView. */
    private WatermarkParcelable text(TextView view, int index) {
        WatermarkText text = new WatermarkText(new PointF(0, 0), false, view, 0, 0, new LinearLayout(app), "", false);
        WatermarkImageText entry = new WatermarkImageText(null, text, null, new PointF(view.getX(), view.getY()), "text");
        WatermarkParcelable mark = new WatermarkParcelable(entry, entry.getWatermarkLogoPath(), entry.getStrWatermarkTypeName(), entry.getWatermarkAlpha(), entry.getWatermarkRect());
        mark.setWatermarkText(new WatermarkTextParcelable(app, index, text));
        mark.setPointTextView(entry.getObjPointTextView());
        return mark;
    }

    /** "Watermark" in white at 30 px, laid out and moved to (x, y) in the canvas view. */
    private TextView whiteText(float x, float y) {
        TextView text = new TextView(app);
        text.setText("Watermark");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        text.setX(x);
        text.setY(y);
        return text;
    }

    private static Matrix translated(float x, float y) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(x, y);
        return matrix;
    }

    /** Centroid of the near-white pixels in the rect: all of them (half -1), or its left (0) or right (1) half. */
    private static PointF whiteCentroid(Bitmap bitmap, RectF rect, int half) {
        float midX = rect.centerX();
        double sx = 0, sy = 0;
        int n = 0;
        for (int y = (int) rect.top; y < rect.bottom; y++) {
            for (int x = (int) rect.left; x < rect.right; x++) {
                if ((half == 0 && x >= midX) || (half == 1 && x < midX)) {
                    continue;
                }
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        assertTrue("no text pixels", n > 50);
        return new PointF((float) (sx / n), (float) (sy / n));
    }
}
