/*
 * Shows a full-screen bottom sheet where the user picks a date and a time, chooses which of the
 * two to include, picks the format, and sees a live preview. The selected date and time, the two
 * format patterns and the switch states are shared state. Every change path redraws them through
 * setDate and setTime, then rebuilds the preview through setFinalFormat. On Done, the registered
 * DateListener receives the formatted text and the epoch millis. setListener must be called before
 * Done is pressed, because the listener is called without a null check.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.Views;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalravo.classicmaterialtimepicker.CmtpTimeDialogFragment;
import com.jalravo.classicmaterialtimepicker.model.CmtpTime12;
import com.evtalor.ezywatermark.R;
import com.evtalor.ezywatermarklite.NewDesign2021.Settings;

import java.text.SimpleDateFormat;
import java.util.EventListener;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DatePickerBottomSheet extends BottomSheetDialog {
    private TextView previewView;
    private SwitchCompat dateSwitch;
    private SwitchCompat timeSwitch;
    private TextView dateView;
    private TextView timeView;
    private TextView timeLabelView, timeChangeView;
    private TextView amView, pmView;
    private View timeIconView;
    private View amPmContainer;

    private SwitchCompat hourFormatSwitch;

    private final AppCompatActivity activity;
    private LocalDate selectedDate;
    private LocalTime selectedTime;

    private DateListener dateListener;

    private String dateFormat;
    private String timeFormat;

    /**
     * These stay -1 until the callbacks posted in onCreate run after the first layout and record
     * each container's expanded height. They are the target heights when a switch re-expands its
     * section.
     */
    private int heightOfDateContainer = -1, heightOfTimeContainer = -1;


    public DatePickerBottomSheet(AppCompatActivity context) {
        super(context);
        activity = context;
    }

    public interface DateListener extends EventListener {
        void onDateSelected(String date, long dateInMillis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.date_picker_bottom_sheet_layout);
        // Stretches the dialog window to fill the screen instead of keeping the default dialog
        // size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        selectedDate = LocalDate.now();
        selectedTime = LocalTime.now();

        // The saved patterns are read before the first setDate and setTime calls, which return
        // early when a pattern is empty.
        dateFormat = Settings.get().getDateFormat();
        timeFormat = Settings.get().getTimeFormat();

        previewView = findViewById(R.id.previewView);

        dateSwitch = findViewById(R.id.dateSwitch);
        timeSwitch = findViewById(R.id.timeSwitch);

        dateView = findViewById(R.id.dateView);
        timeView = findViewById(R.id.timeView);

        timeLabelView = findViewById(R.id.timeLabelView);
        timeChangeView = findViewById(R.id.timeChangeView);
        amView = findViewById(R.id.amView);
        pmView = findViewById(R.id.pmView);
        timeIconView = findViewById(R.id.timeIconView);
        amPmContainer = findViewById(R.id.amPmContainer);

        hourFormatSwitch = findViewById(R.id.hourFormatSwitch);

        CalendarView calendarView = findViewById(R.id.calendarView);

        // These first fills run before any switch listener below is attached, so the
        // hourFormatSwitch change made inside setTime cannot trigger its listener yet.
        setDate();
        setTime();
        setFinalFormat();

        findViewById(R.id.btnDone).setOnClickListener(v -> {
            // At least one section must be enabled, otherwise there is nothing to format and a
            // toast is shown instead.
            if (dateSwitch.isChecked() || timeSwitch.isChecked()) {
                // The millis always combine the selected date and time, even when one of the two
                // sections is switched off.
                long millis = dateTimeOf(selectedDate, selectedTime).getMillis();
                dateListener.onDateSelected(getFinalFormattedDateTime(), millis);
                dismiss();
            } else {
                Toast.makeText(activity, R.string.format_disable, Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.changeFormatView).setOnClickListener(v -> {
            // The lambda parameters hide the fields of the same names, so the fields are assigned
            // through this. The sheet sends back the chosen date pattern and the time pattern it
            // was given.
            FormatSelectionSheet sheet = new FormatSelectionSheet(v.getContext(), selectedDate, selectedTime, timeFormat, (dateFormat, timeFormat) -> {
                this.dateFormat = dateFormat;
                this.timeFormat = timeFormat;
                Settings.get().setDateFormat(dateFormat);
                Settings.get().setTimeFormat(timeFormat);
                setDate();
                setTime();
                setFinalFormat();
            });
            sheet.show();
        });

        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            // CalendarView months start at zero while LocalDate months start at one, so March
            // arrives as 2 and becomes 3.
            selectedDate = new LocalDate(year, month + 1, dayOfMonth);
            setDate();
            setFinalFormat();
        });
        final View.OnClickListener timeClickListener = new View.OnClickListener() {
            private void openTimeSelectionDialogIn24HrFormat() {
                final CmtpTimeDialogFragment fragment = CmtpTimeDialogFragment.newInstance();
                // The dialog opens at the currently selected time, given as 24-hour values.
                fragment.setInitialTime24(selectedTime.getHourOfDay(), selectedTime.getMinuteOfHour());
                fragment.setOnTime24PickedListener(time -> {
                    int hour = time.getHour();
                    selectedTime = new LocalTime(hour, time.getMinute());
                    setTime();
                    setFinalFormat();
                });
                fragment.show(activity.getSupportFragmentManager(), "Tag");
            }

            private void openTimeSelectionDialogIn12HrFormat() {
                final CmtpTimeDialogFragment fragment = CmtpTimeDialogFragment.newInstance();
//                hour of day are stored in 24 hr format, converting to 12 hr format
                int hour = selectedTime.getHourOfDay() % 12;
//                if hour is 0 then setting it to 12, ex. for 00:30 am , hour would be 12
                fragment.setInitialTime12(
                        hour != 0 ? hour : 12,
                        selectedTime.getMinuteOfHour(),
                        CmtpTime12.PmAm.Companion.getEnumSmartly(selectedTime.toString("a", Locale.US)));

                fragment.setOnTime12PickedListener(time -> {
                    CmtpTime12.PmAm pmAm = time.getPmAm();
                    int hour1 = time.getHour();
                    // For example, 3 PM becomes 15, while 12 PM keeps hour 12.
                    if (pmAm == CmtpTime12.PmAm.PM) {
                        if (hour1 != 12) hour1 += 12; // converting pm hour to 24 hr format
                    } else {
                        if (hour1 == 12) hour1 = 0; // setting 12 to 00 , so 12:30 am to 00:30
                    }
                    selectedTime = new LocalTime(hour1, time.getMinute());
                    setTime();
                    setFinalFormat();
                });
                fragment.show(activity.getSupportFragmentManager(), "Tag");
            }

            @Override
            public void onClick(View v) {
//                in 24 hour
                if (hourFormatSwitch.isChecked()) {
                    openTimeSelectionDialogIn24HrFormat();
                }
//                else in 12hr
                else {
                    openTimeSelectionDialogIn12HrFormat();
                }
            }
        };
        // Tapping any of these six views opens the same time dialog, in the mode chosen by the
        // switch at the moment of the tap.
        timeChangeView.setOnClickListener(timeClickListener);
        amView.setOnClickListener(timeClickListener);
        pmView.setOnClickListener(timeClickListener);
        timeIconView.setOnClickListener(timeClickListener);
        timeLabelView.setOnClickListener(timeClickListener);
        timeView.setOnClickListener(timeClickListener);

        View dateContainer = findViewById(R.id.dateContainer);
        // The posted callback runs after layout, when getHeight returns the measured height
        // instead of zero.
        dateContainer.post(() -> heightOfDateContainer = dateContainer.getHeight());

        View timeContainer = findViewById(R.id.timeContainer);
        timeContainer.post(() -> heightOfTimeContainer = timeContainer.getHeight());

        dateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The stored height is used as the target when the section is re-expanded. Collapsing
            // always animates to zero.
            animate(dateContainer, isChecked, heightOfDateContainer);
            setFinalFormat();
        });
        timeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            animate(timeContainer, isChecked, heightOfTimeContainer);
            setFinalFormat();
        });
        hourFormatSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggling replaces any saved time pattern with one of these two fixed patterns and
            // persists it.
            timeFormat = isChecked ? "HH:mm" : "hh:mm a";
            Settings.get().setTimeFormat(timeFormat);
            setTime();
            setFinalFormat();
        });

        setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            // Opens the sheet fully expanded instead of at its default peek height.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    private void animate(View container, boolean isChecked, int heightOfContainer) {
        // Animates from the container's current height, so a toggle during a running animation
        // starts from wherever the height is now.
        final ValueAnimator animator = ValueAnimator.ofInt(isChecked ? new int[]{container.getHeight(), heightOfContainer} : new int[]{container.getHeight(), 0});
        animator.addUpdateListener(valueAnimator -> {
            // The cast requires the container to sit in a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            container.setLayoutParams(layoutParams);
        });
        animator.start();
    }

    //    if both switches are off then return null, because selected no format
    private String getFinalFormattedDateTime() {
        // The pattern is built from the enabled sections only. For example, "dd/MM/yy" and "hh:mm
        // a" with both switches on give "dd/MM/yy hh:mm a". With only the time switch on, the
        // result is just "hh:mm a".
        String prefFormat = "";
        if (dateSwitch.isChecked()) {
            prefFormat = dateFormat;
        }
        if (timeSwitch.isChecked()) {
            if (!prefFormat.isEmpty()) {
                prefFormat += " ";
            }
            prefFormat += timeFormat;
        }
        if (prefFormat.isEmpty()) {
            return null;
        }

        DateTime dt = dateTimeOf(selectedDate, selectedTime);

        // The same pattern strings are also read by Joda in setDate and setTime, so they must be
        // valid in both syntaxes. The default locale decides month names and the AM or PM text
        // here.
        SimpleDateFormat sdf = new SimpleDateFormat(prefFormat, Locale.getDefault());
        return sdf.format(dt.toDate());
    }

    /**
     * The date and time in the default time zone with seconds and millis at zero. A local time
     * inside a daylight-saving gap is moved forward instead of failing.
     */
    static DateTime dateTimeOf(LocalDate date, LocalTime time) {
        // UTC is used only to turn the wall-clock fields into a millis count with no offset
        // applied. convertLocalToUTC then applies the default zone's offset. For example, 14:05 in
        // a UTC+2 zone becomes the instant 12:05 UTC.
        long localMillis = new DateTime(
                date.getYear(),
                date.getMonthOfYear(),
                date.getDayOfMonth(),
                time.getHourOfDay(),
                time.getMinuteOfHour(),
                DateTimeZone.UTC
        ).getMillis();
        return new DateTime(DateTimeZone.getDefault().convertLocalToUTC(localMillis, false));
    }

    private void setFinalFormat() {
        String finalFormat = getFinalFormattedDateTime();
        // When both sections are off the result is null, and the preview keeps its last text.
        if (finalFormat != null) {
            previewView.setText(finalFormat);
        }
    }

    private void setDate() {
        if (dateFormat.isEmpty()) return;
        dateView.setText(selectedDate.toString(dateFormat));
    }

    private void setTime() {
        if (timeFormat.isEmpty()) return;
        // If this changes the check state after onCreate, the switch listener runs, rewrites
        // timeFormat to its fixed pattern and calls setTime again. The second call leaves the
        // state unchanged, so the chain stops there.
        hourFormatSwitch.setChecked(
                !timeFormat.contains("a")
        );
        timeView.setText(selectedTime.toString(timeFormat));
        // The marker is left out here because the AM and PM views show it.
        timeChangeView.setText(selectedTime.toString(hourFormatSwitch.isChecked() ? "HH:mm" : "hh:mm"));
        amPmContainer.setVisibility(hourFormatSwitch.isChecked() ? View.GONE : View.VISIBLE);
        // Hours 0 to 11 count as AM, so 00:30 selects AM and 12:00 selects PM.
        if (selectedTime.getHourOfDay() < 12) { //am
            amView.setSelected(true);
            pmView.setSelected(false);
        } else {
            amView.setSelected(false);
            pmView.setSelected(true);
        }
    }

    public void setListener(DateListener listener) {
        this.dateListener = listener;
    }
}
