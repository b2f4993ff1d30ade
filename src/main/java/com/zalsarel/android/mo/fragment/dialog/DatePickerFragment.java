/*
 * Shows a platform date picker dialog with an optional title and optional minimum and maximum
 * dates, and reports the chosen date through a callback. Callers configure the fragment through
 * setters, which only store values in fields; onCreateDialog reads them when the dialog is built,
 * so they must be set before the fragment is shown. The chosen date is read from the picker only
 * when the "complete" button is pressed.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.zalsarel.android.mo.R;

import java.util.Calendar;

public class DatePickerFragment extends BaseDialogFragment {

    private long minDate;
    private long maxDate;
    private String title;
    /**
     * Defaults give 1 January 2000, since month is zero-based as in Calendar.
     */
    private int year = 2000;
    private int month = 0;
    private int day = 1;

    private OnDatePickerListener mOnDatePickerListener;

    public static DatePickerFragment newInstance() {
        DatePickerFragment fragment = new DatePickerFragment();
        return fragment;
    }

    public void setOnDatePickerListener(OnDatePickerListener mOnDatePickerListener) {
        this.mOnDatePickerListener = mOnDatePickerListener;
    }

    /**
     * Splits a millisecond timestamp into year, zero-based month and day using the default time
     * zone; a moment in 5 March yields month 2, day 5.
     */
    public void setUpInitValues(long initTimeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(initTimeStamp);

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DATE);
    }

    public void setUpInitValues(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is null because the date is read from the picker in the custom positive
        // button below rather than through the dialog's own date-set callback.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), null, year,
                month, day);
        final DatePicker datePicker = datePickerDialog.getDatePicker();
        // A value of 0 (the field default) means "no bound", so only positive timestamps restrict
        // the picker.
        if (minDate > 0) {
            datePicker.setMinDate(minDate);
        }
        if (maxDate > 0) {
            datePicker.setMaxDate(maxDate);
        }

        if (title != null) {
            datePickerDialog.setTitle(title);
        }
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.complete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mOnDatePickerListener != null) {
                            // Month is passed zero-based, as DatePicker reports it.
                            mOnDatePickerListener.onDatePicked(datePicker.getYear(),
                                    datePicker.getMonth(), datePicker.getDayOfMonth());
                        }
                    }
                });
        return datePickerDialog;
    }

    public interface OnDatePickerListener {
        public void onDatePicked(int year, int monthOfYear, int dayOfMonth);
    }
}
