/*
 * Binds each prenatal check group to a list row showing its date, gestation week and measurements.
 * Rows reuse a held set of views. The date shows a full year-month-day only when its year differs
 * from the row above. A fixed pool of children in a two-column container is hidden, then filled in
 * a fixed order with whichever measurements the group has.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.dto.rest.DTOAntenataResponse.DTOAntenatalCheckDataGroup;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.widget.JustfyingTextView;
import com.zalsarel.android.mo.widget.TwoColumnsLayout;

import java.util.List;
import java.util.Map;

/**
 * 产检记录列表Adapter
 */
public class AntenatalListAdapter extends BaseAdapter {
    /**
     * Held by reference rather than copied, so the caller's later edits show after
     * notifyDataSetChanged.
     */
    private List<DTOAntenatalCheckDataGroup> mAntenataRecords;
    private LayoutInflater inflater;
    private Context mContext;

    public AntenatalListAdapter(Context mContext, List<DTOAntenatalCheckDataGroup> data) {
        this.mAntenataRecords = data;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mAntenataRecords.size();
    }

    @Override
    public DTOAntenatalCheckDataGroup getItem(int position) {
        return mAntenataRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Reassigned on each getView call and used only within that call.
     */
    ViewHolder holder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_antenatal_record, null);
            holder.mPathItemDate = (TextView) convertView.findViewById(R.id.mPathItemDate);
            holder.mGestationWeeks = (TextView) convertView.findViewById(R.id.mGestationWeeks);
            holder.mAnteRecordsContainer = (TwoColumnsLayout) convertView.findViewById(R.id.mAnteRecordsContainer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DTOAntenatalCheckDataGroup data = getItem(position);
        // The first row always shows month-day; later rows compare years with the row above, so
        // the first row of a new year shows the full date and the rest of that year show
        // month-day.
        if (position == 0) {
            holder.mPathItemDate.setText(TimeUtil.toMD(data.getDate(), "MM-dd"));
        } else {
            DTOAntenatalCheckDataGroup lastData = getItem(position - 1);
            int curYear = TimeUtil.getYearByTimeMillis(data.getDate());
            int lastYear = TimeUtil.getYearByTimeMillis((lastData.getDate()));
            if (curYear != lastYear)// 显示年
            {
                holder.mPathItemDate.setText(TimeUtil.toYYMDString(data.getDate()));
            }// 显示月日
            else {
                holder.mPathItemDate.setText(TimeUtil.toMD(data.getDate(), "MM-dd"));
            }
        }

        String gestationalWeeks;
        // Anything above 40 weeks shows a placeholder symbol instead of the number; exactly 40 is
        // still shown as 40.
        if (data.getGestationWeeks() > 40) {
            gestationalWeeks = mContext.getString(R.string.default_symbol2);
        } else {
            gestationalWeeks = String.valueOf(data.getGestationWeeks());
        }
        holder.mGestationWeeks.setText(mContext.getString(R.string.antenaltal_gestation_weeks, gestationalWeeks));
        Map<DataPointType, Double> dataPoints = data.getDataPoints();
        // A recycled row may still show children from an earlier item, so all are hidden before
        // the present measurements are shown.
        int childCount = holder.mAnteRecordsContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            holder.mAnteRecordsContainer.getChildAt(i).setVisibility(View.GONE);
        }
        // i is the next free slot: measurements fill slots 0, 1, 2… in the order F_FH, F_HC,
        // F_BPD, F_HL, F_AC, F_OFD, F_FL, so a group with only F_HC and F_FL uses slots 0 and 1.
        // The container needs one child per present type, up to seven, and each map value must be
        // non-null because it unboxes to double.
        int i = 0;
        if (dataPoints.containsKey(DataPointType.F_FH)) {
            updateItemTargetView(holder.mAnteRecordsContainer, i, DataPointType.F_FH, dataPoints.get(DataPointType.F_FH));
            i++;
        }
        if (dataPoints.containsKey(DataPointType.F_HC)) {
            updateItemTargetView(holder.mAnteRecordsContainer, i, DataPointType.F_HC, dataPoints.get(DataPointType.F_HC));
            i++;
        }
        if (dataPoints.containsKey(DataPointType.F_BPD)) {
            updateItemTargetView(holder.mAnteRecordsContainer, i, DataPointType.F_BPD, dataPoints.get(DataPointType.F_BPD));
            i++;
        }
        if (dataPoints.containsKey(DataPointType.F_HL)) {
            updateItemTargetView(holder.mAnteRecordsContainer, i, DataPointType.F_HL, dataPoints.get(DataPointType.F_HL));
            i++;
        }
        if (dataPoints.containsKey(DataPointType.F_AC)) {
            updateItemTargetView(holder.mAnteRecordsContainer, i, DataPointType.F_AC, dataPoints.get(DataPointType.F_AC));
            i++;
        }
        if (dataPoints.containsKey(DataPointType.F_OFD)) {
            updateItemTargetView(holder.mAnteRecordsContainer, i, DataPointType.F_OFD, dataPoints.get(DataPointType.F_OFD));
            i++;
        }
        if (dataPoints.containsKey(DataPointType.F_FL)) {
            updateItemTargetView(holder.mAnteRecordsContainer, i, DataPointType.F_FL, dataPoints.get(DataPointType.F_FL));
            i++;
        }
        return convertView;
    }
    
    class ViewHolder {
        TextView mPathItemDate;// 检查时间
        TextView mGestationWeeks;// 孕期
        TwoColumnsLayout mAnteRecordsContainer;// 检查内容容器，通过该容器，分配各个检查结果
    }

    /**
     * 更新产检数据
     */
    private void updateItemTargetView(TwoColumnsLayout contentContainer, int index, final DataPointType type, final double value) {
        // The child at this index must be a JustfyingTextView for the cast to succeed.
        JustfyingTextView child = (JustfyingTextView) contentContainer.getChildAt(index);
        child.setTextSize(DimenUtils.sp2px(14));
        child.setTextColor(ResourceReader.transColor(R.color.common_textstyle_gray));
        child.setLeftText("- " + DataPointType.translate(type, false));
        // Multiplies by 100 before appending cm, e.g. a value of 0.35 is formatted from 35.
        child.setRightText(new StringBuilder(TextUtil.getDoubleFormat(100 * value)).append("cm").toString());
        child.setVisibility(View.VISIBLE);
    }

}
