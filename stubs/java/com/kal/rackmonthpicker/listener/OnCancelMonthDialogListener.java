package com.kal.rackmonthpicker.listener;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for RackMonthPicker's OnCancelMonthDialogListener (JitPack only): the negative button
 * was pressed on this dialog.
 */
public interface OnCancelMonthDialogListener {
    void onCancel(AlertDialog dialog);
}
