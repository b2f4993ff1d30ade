/*
 * Composite view that inflates the power-saving layout into itself, stacked vertically, and lets
 * callers set the start and end time texts. It keeps no state beyond the two text views.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * Row pair showing the display's power-saving window: its start and its end time.
 */
public class DspCfgPowerSavingView extends LinearLayout {

    private final TextView mStartTimeText;
    private final TextView mEndTimeText;

    public DspCfgPowerSavingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.dsp_config_power_saving, this);
        mStartTimeText = (TextView) findViewById(R.id.startTimeText);
        mEndTimeText = (TextView) findViewById(R.id.endTimeText);
    }

    /**
     * The text is shown exactly as given; no time parsing or formatting happens here.
     */
    public void setStartTime(String time) {
        mStartTimeText.setText(time);
    }

    public void setEndTime(String time) {
        mEndTimeText.setText(time);
    }
}
