package com.zalsarel.android.mo.widget;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * TimePickerDialog that reports the time once: older platforms report it again when the dialog
 * stops.
 */
public class MyTimePickerDialog extends TimePickerDialog {

    public MyTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

    @Override
    protected void onStop() {
    }
}
