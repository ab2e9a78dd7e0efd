/*
 * Builds, when show() is called, an AlertDialog holding two NumberPickers side by side: one with
 * short month names in the chosen locale, opening on the current month, and one with years fifty
 * either side of this one. OK passes the chosen month, its first and last day, the year and a
 * "month, year" label to the positive listener, and Cancel passes the dialog to the cancel
 * listener.
 */
package com.kal.rackmonthpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.kal.rackmonthpicker.listener.DateMonthDialogListener;
import com.kal.rackmonthpicker.listener.OnCancelMonthDialogListener;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for RackMonthPicker (com.github.kal72:RackMonthPicker, served by JitPack only), with the
 * members HomeworkActivity calls: an androidx AlertDialog with a month choice and a year choice
 * (tagged "month" and "year"), opening on the current month. OK calls the positive listener with
 * the chosen month (1-based) and year; Cancel calls the negative listener with the dialog.
 */
public class RackMonthPicker {
    private final Context context;
    private Locale locale = Locale.getDefault();
    private DateMonthDialogListener positiveListener;
    private OnCancelMonthDialogListener negativeListener;

    public RackMonthPicker(Context context) {
        this.context = context;
    }

    /** The language of the month names. */
    public RackMonthPicker setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public RackMonthPicker setPositiveButton(DateMonthDialogListener listener) {
        positiveListener = listener;
        return this;
    }

    public RackMonthPicker setNegativeButton(OnCancelMonthDialogListener listener) {
        negativeListener = listener;
        return this;
    }

    public void show() {
        final Calendar now = Calendar.getInstance();
        final String[] months = Arrays.copyOf(new DateFormatSymbols(locale).getShortMonths(), 12);

        final NumberPicker monthPicker = new NumberPicker(context);
        monthPicker.setTag("month");
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(months);
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(context);
        yearPicker.setTag("year");
        yearPicker.setMinValue(now.get(Calendar.YEAR) - 50);
        yearPicker.setMaxValue(now.get(Calendar.YEAR) + 50);
        yearPicker.setValue(now.get(Calendar.YEAR));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        layout.addView(monthPicker, half);
        layout.addView(yearPicker, half);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (positiveListener == null) {
                    return;
                }
                int month = monthPicker.getValue();
                int year = yearPicker.getValue();
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(year, month - 1, 1);
                int endDate = chosen.getActualMaximum(Calendar.DAY_OF_MONTH);
                positiveListener.onDateMonth(month, 1, endDate, year, months[month - 1] + ", " + year);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (negativeListener != null) {
                    negativeListener.onCancel(dialog);
                }
            }
        });
        dialog.show();
    }
}
