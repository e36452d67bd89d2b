/*
 * Drives the date sheet of CanvasActivity the way a user would, then checks its labels, the stored
 * formats and the watermark that Done puts on the canvas. The test picks a day by touching the
 * platform calendar's month grid, which it finds with monthView. It sets times through the picker
 * dialog's wheels with pickTime, which gathers them with collect. The steps run in order, because
 * the hour-format switch and the format sheet change shared Settings that later assertions read.
 */
package com.evtalor.canvas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evtalor.Host;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.CanvasActivity;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.evtalor.canvas.CanvasScreen.tap;
import static com.evtalor.canvas.CanvasScreen.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The date sheet: a day from the calendar, a time from the picker in 24- and 12-hour mode, the
 * date and time switches and the format sheet; Done puts the formatted date on the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DateWatermarkTest {

    @After
    public void tearDown() {
        // Resets the settings and the stored window size, so the formats chosen here do not carry
        // over into other tests.
        CanvasScreen.close();
    }

    @Test
    public void pickDateTimeAndFormat() throws Exception {
        CanvasActivity canvas = CanvasScreen.open(800, 600);
        tap(canvas, R.id.btnDate);
        Dialog sheet = CanvasScreen.latestDialog();
        TextView preview = sheet.findViewById(R.id.previewView);
        TextView time = sheet.findViewById(R.id.timeView);

        // The 15th of the month the calendar shows (by the host's clock), tapped on its month view.
        View month = monthView(sheet.findViewById(R.id.calendarView));
        Rect day = new Rect();
        // getBoundsForDay is not public API, so it is called through reflection; it fills day with
        // the 15th's cell in the grid's coordinates.
        month.getClass().getMethod("getBoundsForDay", int.class, Rect.class).invoke(month, 15, day);
        // A down and an up at the same point, the centre of the cell, make a tap on that day.
        touch(month, MotionEvent.ACTION_DOWN, day.exactCenterX(), day.exactCenterY());
        touch(month, MotionEvent.ACTION_UP, day.exactCenterX(), day.exactCenterY());
        Calendar shown = Calendar.getInstance();
        // Year and month are read from the grid itself, so the expected date follows whatever
        // month the host clock makes the calendar show. The hour and minute are left at the
        // current time.
        shown.set((int) ReflectionHelpers.getField(month, "mYear"), ReflectionHelpers.getField(month, "mMonth"), 15);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(shown.getTime()),
                ((TextView) sheet.findViewById(R.id.dateView)).getText().toString());

        // 24-hour mode and its picker.
        tap(sheet.findViewById(R.id.hourFormatSwitch));
        // The first switch tap turns on 24-hour mode.
        assertEquals("HH:mm", Settings.get().getTimeFormat());
        // Two wheels, hour and minute, so the values 18 and 5 read back as 18:05.
        pickTime(canvas, time, 18, 5);
        assertEquals("18:05", time.getText().toString());

        // 12-hour mode and its picker, with AM/PM.
        tap(sheet.findViewById(R.id.hourFormatSwitch));
        // A second tap returns to 12-hour mode.
        assertEquals("hh:mm a", Settings.get().getTimeFormat());
        // Three wheels in this mode; the last one set to 1 means PM, so 7:30 becomes 19:30 and is
        // shown as 07:30 PM.
        pickTime(canvas, time, 7, 30, 1);
        assertEquals("07:30 PM", time.getText().toString());
        assertTrue(sheet.findViewById(R.id.pmView).isSelected());

        // The switches: without the date only the time is shown; with neither, Done refuses.
        tap(sheet.findViewById(R.id.dateSwitch));
        assertEquals("07:30 PM", preview.getText().toString());
        tap(sheet.findViewById(R.id.timeSwitch));
        tap(sheet.findViewById(R.id.btnDone));
        assertEquals(canvas.getString(R.string.format_disable), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        // With both switches off, Done only shows the toast: the sheet stays open and no watermark
        // is added.
        assertTrue(CanvasScreen.watermarks(canvas).isEmpty());
        tap(sheet.findViewById(R.id.dateSwitch));
        tap(sheet.findViewById(R.id.timeSwitch));

        // The format sheet: its fourth format, which is saved.
        tap(sheet.findViewById(R.id.changeFormatView));
        Dialog formats = CanvasScreen.latestDialog();
        RecyclerView rows = formats.findViewById(R.id.recyclerView);
        // The rows are awaited because the list lays them out after the dialog opens. Five rows
        // are expected, and index 3 is the fourth.
        Host.await("the date formats", () -> rows.getChildCount() == 5);
        tap(rows.getChildAt(3));
        assertFalse(formats.isShowing());
        assertEquals("MMMM dd, yyyy", Settings.get().getDateFormat());
        assertEquals("hh:mm a", Settings.get().getTimeFormat());

        shown.set(Calendar.DAY_OF_MONTH, 15);
        shown.set(Calendar.HOUR_OF_DAY, 19);
        shown.set(Calendar.MINUTE, 30);
        // The expected string comes from the same day, 15, at 19:30 in the chosen date format plus
        // the kept time format. The month name follows the default locale.
        String expected = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.getDefault()).format(shown.getTime());
        assertEquals(expected, preview.getText().toString());
        tap(sheet.findViewById(R.id.btnDone));
        assertFalse(sheet.isShowing());
        assertEquals(expected, CanvasScreen.textView(canvas).getText().toString());
        assertEquals(Arrays.asList("date"), CanvasScreen.kinds(canvas));
        assertEquals("date", CanvasScreen.watermarks(canvas).get(0).getStrWatermarkTypeName());

        // The colour dialogs start at the date's own colours, so Done alone keeps them.
        Settings.get().setTextColor(Color.RED);
        // Different text and shadow colours in Settings would show if either colour dialog started
        // from them instead of from the date's own colours.
        Settings.get().setShadowTextColor(Color.GREEN);
        TextView date = CanvasScreen.textView(canvas);
        int colour = date.getCurrentTextColor();
        tap(canvas, R.id.btnColorTextWatermarkMenu);
        tap(CanvasScreen.latestDialog().findViewById(R.id.tvDone));
        assertEquals(colour, date.getCurrentTextColor());
        assertEquals(colour, Settings.get().getDateColor());
        tap(canvas, R.id.btnTextShadowMenu);
        tap(CanvasScreen.latestDialog().findViewById(R.id.tvDone));
        // The date's shadow colour, black, is what Done stores, not the green set above.
        assertEquals(Color.BLACK, Settings.get().getDateShadowColor());
    }

    /** Taps the time, turns the picker's wheels to the given values (hour, minute[, AM 0 / PM 1]) and presses OK. */
    private static void pickTime(CanvasActivity canvas, TextView time, int... values) throws Exception {
        tap(time);
        // The time picker is a dialog fragment added under the tag "Tag".
        DialogFragment picker = (DialogFragment) canvas.getSupportFragmentManager().findFragmentByTag("Tag");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // The values are given in the order the wheels appear in the view tree: hour, minute, then
        // AM/PM when present.
        assertEquals(values.length, wheels.size());
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // A NumberPicker is collected but not searched inside, so each wheel is counted once.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** The month grid the calendar shows (the platform's SimpleMonthView). */
    private static View monthView(View view) {
        // Hidden month views are skipped, so the grid that is actually on screen is the one
        // touched.
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = monthView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no visible month grid exists anywhere below this view.
        return null;
    }
}
