// Replacement for MonthPickerDialog (com.whiteelephant.monthpicker), which no registry here serves.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/** A dialog to choose a month and a year (or a year only); OK hands both to the listener. */
public class MonthPickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        /** selectedMonth counts from 0 (January). */
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private MonthPickerDialog(Builder builder) {
        super(builder.context);
        NumberPicker month = new NumberPicker(builder.context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(DateFormatSymbols.getInstance().getShortMonths().clone());
        month.setValue(builder.month);
        NumberPicker year = new NumberPicker(builder.context);
        year.setMinValue(builder.minYear);
        year.setMaxValue(builder.maxYear);
        year.setValue(Math.max(builder.minYear, Math.min(builder.maxYear, builder.year)));
        year.setWrapSelectorWheel(false);
        LinearLayout pickers = new LinearLayout(builder.context);
        if (!builder.yearOnly) pickers.addView(month);
        pickers.addView(year);
        pickers.setGravity(Gravity.CENTER);
        setView(pickers);
        setButton(BUTTON_POSITIVE, builder.context.getString(android.R.string.ok),
                (dialog, which) -> builder.listener.onDateSet(month.getValue(), year.getValue()));
        setButton(BUTTON_NEGATIVE, builder.context.getString(android.R.string.cancel), (dialog, which) -> { });
    }

    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int year;
        private final int month;
        private int minYear = 1900;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 100;
        private boolean yearOnly;

        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        public Builder showYearOnly() {
            yearOnly = true;
            return this;
        }

        public Builder setYearRange(int minYear, int maxYear) {
            this.minYear = minYear;
            this.maxYear = maxYear;
            return this;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}
