/*
 * Drives one canvas through three empty or blank inputs and checks after each that nothing was
 * added or rewritten. An empty first text leaves the default words in place. A text of spaces is
 * refused in both the drawn view and the saved settings. An empty QR text adds no watermark and
 * writes no code file. All steps share one activity, so each later check also shows that the
 * earlier mistakes left no extra watermark behind.
 */
package com.evtalor.canvas;

import android.view.View;
import android.widget.EditText;

import com.evtalor.Host;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.type;
import static org.junit.Assert.assertEquals;

/**
 * An empty text on Done leaves the box showing the code's prompt and changes nothing: the text
 * keeps its words, and an empty QR text adds no code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HarmlessMistakesTest {

    @After
    public void tearDown() {
        // JUnit runs this after each test, pass or fail, so the canvas the test opened is closed
        // before the next test starts.
        CanvasScreen.close();
    }

    @Test
    public void emptyTextsChangeNothing() throws Exception {
        CanvasActivity canvas = CanvasScreen.open(800, 600);
        EditText box = canvas.findViewById(R.id.etMainTextChangeText);

        tap(canvas, R.id.btnText);
        type(canvas, "");
        // An ignored empty entry shows in three ways: the box's hint carries the prompt, the text
        // background stays hidden, and the default words stay drawn.
        assertEquals(canvas.getString(R.string.empty_textboxMSG), box.getHint().toString());
        assertEquals(View.GONE, canvas.findViewById(R.id.rlMainTextChangeTextBackground).getVisibility());
        assertEquals("Watermark", CanvasScreen.textView(canvas).getText().toString());

        tap(canvas, R.id.btnTextEditTextWatermarkMenu);
        assertEquals("Watermark", box.getText().toString());
        // Spaces alone count as empty: neither the drawn text nor the text kept in Settings may
        // take them.
        type(canvas, "   ");
        assertEquals("Watermark", CanvasScreen.textView(canvas).getText().toString());
        assertEquals("Watermark", Settings.get().getSavedText());
        // Closes the text menu before the QR step.
        tap(canvas, R.id.btnTickTextWatermarkMenu);

        tap(canvas, R.id.btnQrCode);
        type(canvas, "");
        assertEquals(canvas.getString(R.string.AddQR_TXT), box.getHint().toString());
        // Host.idle() lets pending work run first, so a QR code or file produced late would still
        // be counted by the checks below.
        Host.idle();
        assertEquals(1, CanvasScreen.watermarks(canvas).size());
        assertEquals(Collections.singletonList("text"), CanvasScreen.kinds(canvas));
        assertEquals(0, Common.getT_T_EzyWatermarkQRCodeImages(canvas).list().length);
    }
}
