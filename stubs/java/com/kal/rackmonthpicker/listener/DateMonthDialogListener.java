package com.kal.rackmonthpicker.listener;

/**
 * Stand-in for RackMonthPicker's DateMonthDialogListener (com.github.kal72:RackMonthPicker, served
 * by JitPack only): the month (1-based), the first and last day of that month, the year, and a
 * label such as "Mar, 2024".
 */
public interface DateMonthDialogListener {
    void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel);
}
