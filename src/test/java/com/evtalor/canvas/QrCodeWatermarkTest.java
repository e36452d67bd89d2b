/*
 * Adds a date with its time switch flipped and pins it top-left, then types a link as a QR code
 * and checks the code end to end. The one saved PNG must decode back to the typed text through
 * ZXing. Its pixel width must match the drawable on the canvas, so the canvas shows the saved
 * picture at its own width. The private read puts the code on white before decoding.
 */
package com.evtalor.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.evtalor.Host;
import com.evtalor.TestMedia;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A typed text becomes a QR code image watermark that reads back as that text; here beside a date. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class QrCodeWatermarkTest {

    @After
    public void tearDown() {
        CanvasScreen.close();
    }

    @Test
    public void typedTextBecomesReadableQrCode() throws Exception {
        CanvasActivity canvas = CanvasScreen.open(800, 600);
        tap(canvas, R.id.btnDate);
        // The time switch is tapped before Done, so the date goes in with the switch changed from
        // the dialog's opening state.
        tap(CanvasScreen.latestDialog().findViewById(R.id.timeSwitch));
        tap(CanvasScreen.latestDialog().findViewById(R.id.btnDone));
        tap(canvas, R.id.btnAlignTextWatermarkMenu);
        tap(canvas, R.id.btnTextWatermarkAlignTopLeft);
        tap(canvas, R.id.btnTickTextWatermarkMenu);

        tap(canvas, R.id.btnQrCode);
        type(canvas, "https://example.org/watermark?id=12");
        Host.await("the QR code watermark", () -> CanvasScreen.imageView(canvas) != null);

        File[] codes = Common.getT_T_EzyWatermarkQRCodeImages(canvas).listFiles();
        assertEquals(1, codes.length);
        // The file name must be the prefix, then eight digits, then three two-digit groups joined
        // by underscores, then .png.
        assertTrue(codes[0].getName().matches("EzyWatermarkQRCodeCanvas_\\d{8}_\\d\\d_\\d\\d_\\d\\d\\.png"));
        assertEquals("https://example.org/watermark?id=12", read(TestMedia.decode(codes[0])));
        assertEquals(TestMedia.decode(codes[0]).getWidth(), CanvasScreen.imageView(canvas).getDrawable().getIntrinsicWidth());
        assertEquals("qrcode", CanvasScreen.watermarks(canvas).get(0).getStrWatermarkTypeName());
        // The list holds two watermarks, the date and the QR code, with the code first.
        assertEquals(2, CanvasScreen.watermarks(canvas).size());
        assertEquals(Arrays.asList("date", "camera_library_facebook_catalog_recent"), CanvasScreen.kinds(canvas));
        // A QR code is not saved to the recents.
        assertEquals(0, Common.getT_RecentySavedWatermarkImages(canvas).list().length);

    }

    /** Reads a QR code drawn black on transparent, as a scanner sees it on white paper. */
    private static String read(Bitmap code) throws Exception {
        // RGBLuminanceSource reads only the colour channels and ignores alpha, so the code is
        // first drawn onto opaque white. The 40 px on each side, 80 in all, leave a white quiet
        // zone around it.
        Bitmap paper = Bitmap.createBitmap(code.getWidth() + 80, code.getHeight() + 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 40, 40, null);
        int[] pixels = new int[paper.getWidth() * paper.getHeight()];
        paper.getPixels(pixels, 0, paper.getWidth(), 0, 0, paper.getWidth(), paper.getHeight());
        // HybridBinarizer turns the luminance into black and white. decode throws if it finds no
        // readable code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(paper.getWidth(), paper.getHeight(), pixels)))).getText();
    }
}
