/*
 * Supplies the items of a horizontal wheel picker whose values run in steps of 0.5 from minValue
 * up to, but not including, maxValue. Each position maps to a value, and that value doubled
 * decides how its row looks. It can be a blue dot with a text label, a normal grey dot, or a
 * smaller grey dot raised by one dip. Row views are recycled through a ViewHolder kept in the
 * row's tag. The range is fixed at construction, so observer registration does nothing.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.widget.wheel.adapters.WheelViewAdapter;

/**
 * number picker adapter
 */
public class WheelHorizontalAdapter implements WheelViewAdapter {
    ViewGroup.LayoutParams layoutParams;
    /**
     * With the one-argument constructor these defaults apply, and the item count is capped at
     * Integer.MAX_VALUE.
     */
    int minValue = 0;
    int maxValue = Integer.MAX_VALUE;
    /**
     * Set by getItem before ajdustDotPostion runs, which reads this field rather than taking the
     * holder as an argument.
     */
    ViewHolder holder = null;
    LayoutInflater inflater;
    int mNormalDotSize, mSmallDotSize, m1Dip;

    public WheelHorizontalAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        init();
    }

    public WheelHorizontalAdapter(Context context,int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        inflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        // Every row created gets this fixed size from dimension resources; the dot sizes are
        // converted to pixels once here.
        layoutParams = new ViewGroup.LayoutParams(ResourceReader.transDimen(R.dimen.spinner_item_width),
                ResourceReader.transDimen(R.dimen.spinner_item_height));
        mNormalDotSize = DimenUtils.dip2px(5);
        mSmallDotSize = DimenUtils.dip2px(3);
        m1Dip=DimenUtils.dip2px(1);
        
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemsCount() {
        // Two items per whole unit, computed in long so a wide range does not overflow: min 30 and
        // max 40 give 20 items.
        return (int) Math.min(((long) maxValue - minValue) * 2, Integer.MAX_VALUE);
    }

    public float getValueWithIndex(int position) {
        // Position 3 with minValue 30 gives 31.5.
        return ((float) position / 2) + minValue;
    }

    private Integer getItemViewType(int index) {
        // Type 0 when the doubled value is a multiple of 10, type 1 when it is a multiple of 5
        // only, type 2 otherwise.
        if (index % 5 == 0 && index % 10 == 0) {
            return 0;
        } else if (index % 5 == 0 && index % 10 != 0) {
            return 1;
        }
        return 2;
    }


    @Override
    public View getItem(int pos, View convertView, ViewGroup parent) {
        // The index is the doubled value, not the position, so the marks follow the value itself:
        // position 3 with minValue 30 gives 63, a small dot, while 60 and 70 give labelled dots at
        // 30 and 35.
        int index = (int) (getValueWithIndex(pos) * 2);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_spinner_horizontal_layout, null);
            convertView.setLayoutParams(layoutParams);
            holder.mValueText = (TextView) convertView.findViewById(R.id.mSpinnerValueText);
            holder.mSpinnerDotView = convertView.findViewById(R.id.mSpinnerDotView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int viewType = getItemViewType(index);
        // The label text is index / 2, which is the item's value.
        String value = TextUtil.getDoubleFormat(index / 2d, 1);

        if (viewType == 0) {
            holder.mValueText.setVisibility(View.VISIBLE);
            holder.mValueText.setText(value);
            holder.mSpinnerDotView.setBackgroundResource(R.drawable.bg_shape_dot_blue);
            ajdustDotPostion(0,mNormalDotSize,mNormalDotSize);
            // Labelled items are raised above their siblings in the parent's drawing order.
            convertView.bringToFront();
        } else if (viewType == 1) {
            holder.mValueText.setVisibility(View.GONE);
            holder.mSpinnerDotView.setBackgroundResource(R.drawable.bg_shape_dot_light_gray);
            ajdustDotPostion(0,mNormalDotSize,mNormalDotSize);
        } else {
            holder.mValueText.setVisibility(View.GONE);
            holder.mSpinnerDotView.setBackgroundResource(R.drawable.bg_shape_dot_light_gray);
            // Small dot lifted one dip off the bottom; the other types reset the margin to 0,
            // which a recycled view needs.
            ajdustDotPostion(m1Dip,mSmallDotSize,mSmallDotSize);
        }


        return convertView;
    }

    /**
     * Resizes the dot on the holder held in the field, so it must run after getItem has set that
     * field for the current row.
     */
    private void ajdustDotPostion(int bottom,int w,int h){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mSpinnerDotView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        lp.bottomMargin = bottom;
        holder.mSpinnerDotView.setLayoutParams(lp);
    }
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // No empty item view is supplied.
        return null;
    }


    class ViewHolder {
        TextView mValueText;
        View mSpinnerDotView;
    }

}
