/*
 * Supplies the rows of a vertical number wheel between minValue and maxValue. getItemsCount and
 * getValueWithIndex both read the unit setting through getStepsPerUnit on every call, so the count
 * and each row's value follow the current setting. getItem turns an index into a value and styles
 * the row's label and tick from it.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.widget.wheel.adapters.WheelViewAdapter;

/**
 * Vertical number picker adapter: metric steps by halves (item i stands for minValue + i / 2),
 * imperial by whole units (minValue + i), as the height screen expects.
 */
public class WheelVerticalAdapter implements WheelViewAdapter {
    ViewGroup.LayoutParams layoutParams;
    int minValue = 0;
    int maxValue = Integer.MAX_VALUE;
    LayoutInflater inflater;
    int mLongTick, mShortTick;

    public WheelVerticalAdapter(Context context, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        inflater = LayoutInflater.from(context);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(20));
        mLongTick = DimenUtils.dip2px(24);
        mShortTick = DimenUtils.dip2px(12);
    }

    private int getStepsPerUnit() {
        return GlobalSettings.isUnitImperial() ? 1 : 2;
    }

    /**
     * Observers are not kept, so the wheel is never told of changes.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemsCount() {
        // Both ends count: minValue 100 and maxValue 200 give 201 metric items or 101 imperial
        // ones.
        return (maxValue - minValue) * getStepsPerUnit() + 1;
    }

    public float getValueWithIndex(int position) {
        // Metric position 3 with minValue 100 gives 1.5 + 100 = 101.5.
        return ((float) position / getStepsPerUnit()) + minValue;
    }

    @Override
    public View getItem(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the row height from layoutParams is set right after;
            // recycled views keep it.
            convertView = inflater.inflate(R.layout.item_spinner_vertical_layout, null);
            convertView.setLayoutParams(layoutParams);
        }
        TextView valueText = (TextView) convertView.findViewById(R.id.mWheelValueText);
        View tick = convertView.findViewById(R.id.mWheelTickView);
        float value = getValueWithIndex(pos);
        // Whole multiples of 5 get a label and a long tick; the rest a short tick.
        boolean labelled = value == (int) value && (int) value % 5 == 0;
        // INVISIBLE, not GONE, keeps every row's height and alignment; 105.0 shows its label,
        // 101.5 does not.
        valueText.setVisibility(labelled ? View.VISIBLE : View.INVISIBLE);
        valueText.setText(TextUtil.getDoubleFormat(value, 0));
        // The cast needs the tick to sit in a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tick.getLayoutParams();
        lp.width = labelled ? mLongTick : mShortTick;
        tick.setLayoutParams(lp);
        tick.setBackgroundResource(labelled ? R.color.main_blue_color : R.color.gray);
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }
}
