/*
 * Stand-in for the MonthPickerDialog library (com.whiteelephant.monthpicker), which no registry
 * here serves. A working month-and-year picker: two NumberPickers in an AlertDialog, bounded by
 * the builder's minimum and maximum, starting at the activated month and year. OK reports the
 * zero-based month and the year to the OnDateSetListener.
 */
package com.whiteelephant.monthpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class MonthPickerDialog {

    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(int selectedMonth);
    }

    public interface OnYearChangedListener {
        void onYearChanged(int selectedYear);
    }

    private final AlertDialog dialog;

    private MonthPickerDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnDateSetListener onDateSetListener;
        private OnMonthChangedListener onMonthChangedListener;
        private OnYearChangedListener onYearChangedListener;
        private int activatedMonth, activatedYear, minYear, maxYear, minMonth = 0, maxMonth = 11;
        private String title;

        public Builder(Context context, OnDateSetListener onDateSetListener, int year, int month) {
            this.context = context;
            this.onDateSetListener = onDateSetListener;
            this.activatedYear = minYear = maxYear = year;
            this.activatedMonth = month;
        }

        public Builder setActivatedMonth(int month) {
            activatedMonth = month;
            return this;
        }

        public Builder setActivatedYear(int year) {
            activatedYear = year;
            return this;
        }

        public Builder setMinYear(int year) {
            minYear = year;
            return this;
        }

        public Builder setMaxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder setMinMonth(int month) {
            minMonth = month;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnMonthChangedListener(OnMonthChangedListener listener) {
            onMonthChangedListener = listener;
            return this;
        }

        public Builder setOnYearChangedListener(OnYearChangedListener listener) {
            onYearChangedListener = listener;
            return this;
        }

        public MonthPickerDialog build() {
            final NumberPicker bulan = new NumberPicker(context);
            bulan.setMinValue(minMonth);
            bulan.setMaxValue(maxMonth);
            bulan.setDisplayedValues(Arrays.copyOfRange(new DateFormatSymbols().getShortMonths(), minMonth, maxMonth + 1));
            bulan.setValue(activatedMonth);
            bulan.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (onMonthChangedListener != null) onMonthChangedListener.onMonthChanged(newVal);
                }
            });

            final NumberPicker tahun = new NumberPicker(context);
            tahun.setMinValue(minYear);
            tahun.setMaxValue(Math.max(minYear, maxYear));
            tahun.setValue(activatedYear);
            tahun.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (onYearChangedListener != null) onYearChangedListener.onYearChanged(newVal);
                }
            });

            LinearLayout layout = new LinearLayout(context);
            layout.addView(bulan);
            layout.addView(tahun);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(layout)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDateSetListener.onDateSet(bulan.getValue(), tahun.getValue());
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create();
            return new MonthPickerDialog(dialog);
        }
    }
}
