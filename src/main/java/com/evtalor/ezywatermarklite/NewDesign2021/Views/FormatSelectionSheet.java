/*
 * Lists five fixed date patterns, each shown as a preview of the given date and time formatted
 * with that pattern followed by the current time pattern. Tapping a row closes the sheet and
 * reports that row's date pattern together with the unchanged time pattern to the
 * OnFormatChangedListener. The adapter reads the listener field of the enclosing sheet, so every
 * row reports to the same callback.
 */
package com.evtalor.ezywatermarklite.NewDesign2021.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evtalor.ezywatermark.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class FormatSelectionSheet extends BottomSheetDialog {
    private final OnFormatChangedListener listener;

    public FormatSelectionSheet(@NonNull Context context,
                                LocalDate selectedDate,
                                LocalTime selectedTime,
                                String timeFormat,
                                OnFormatChangedListener listener) {
        super(context);
        setContentView(R.layout.view_format_selection_sheet);
        this.listener = listener;
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        Drawable dividerDrawable = ContextCompat.getDrawable(context, R.drawable.default_divider);
        // The divider decoration is added only when the drawable resolves. Otherwise the list
        // shows no dividers.
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        recyclerView.setAdapter(new Adapter(selectedDate, selectedTime, timeFormat));
    }


    private class Adapter extends RecyclerView.Adapter<Adapter.ItemViewHolder> {
        /**
         * The row order follows this list, and a tapped row's position indexes into it.
         */
        final List<String> dateFormats = new ArrayList<>(Arrays.asList(
                "MM/dd/yy", "dd/MM/yy", "dd-MM-yy", "MMMM dd, yyyy", "MMM d, yyyy"
        ));
        final String timeFormat;
        final DateTime selectedDateTime;

        public Adapter(LocalDate selectedDate, LocalTime selectedTime, String timeFormat) {
            this.timeFormat = timeFormat;
            // Uses the same conversion as the date picker, so the previews show the same instant
            // as the picker's own preview.
            this.selectedDateTime = DatePickerBottomSheet.dateTimeOf(selectedDate, selectedTime);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            textView.setGravity(Gravity.CENTER);
            // The padding values are raw pixels, not dp, so the row spacing varies with screen
            // density.
            textView.setPadding(0, 20, 0, 20);
            textView.setBackgroundResource(R.drawable.rectangular_ripple);
            return new ItemViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            String format = dateFormats.get(position);
            // The preview combines both patterns, for example "MMM d, yyyy" and "HH:mm" become
            // "MMM d, yyyy HH:mm". The callback still receives only the date pattern and the time
            // pattern separately.
            final String timeDateFormat = format + " " + this.timeFormat;
            ((TextView) holder.itemView).setText(selectedDateTime.toString(timeDateFormat));
            holder.itemView.setOnClickListener(view -> {
                // The sheet is closed before the callback runs. The callback then redraws the
                // picker underneath it.
                dismiss();
                listener.formatChanged(format, timeFormat);
            });
        }

        @Override
        public int getItemCount() {
            return dateFormats.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The interface is package-private, so only classes in this package can implement it, as the
     * date picker's lambda does.
     */
    interface OnFormatChangedListener {
        void formatChanged(String dateFormat, String timeFormat);
    }
}
