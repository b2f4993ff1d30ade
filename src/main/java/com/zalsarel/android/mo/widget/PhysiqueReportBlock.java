/*
 * Inflates the report item layout into itself and keeps its five text views. XML attributes set
 * the title, value, unit, value size and color, and whether the status shows; the setters change
 * the same views afterwards. The range and the status text are set only from code.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * One block of the physique report: the measure's title, value and unit, its reference range and
 * its health status.
 */
public class PhysiqueReportBlock extends LinearLayout {

    private final TextView mTitleText;
    private final TextView mValueText;
    private final TextView mUnitText;
    private final TextView mRangeText;
    private final TextView mStatusText;

    public PhysiqueReportBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's views as children, and the
        // findViewById calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.component_physique_report_item, this);
        mTitleText = (TextView) findViewById(R.id.txtPhysiqueTtile);
        mValueText = (TextView) findViewById(R.id.txtPhysiqueValue);
        mUnitText = (TextView) findViewById(R.id.txtPhysiqueValueUnit);
        mRangeText = (TextView) findViewById(R.id.txtPhysiqueRange);
        mStatusText = (TextView) findViewById(R.id.txtPhysiqueStatus);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.attribute_physiqueReport);
        mTitleText.setText(a.getString(R.styleable.attribute_physiqueReport_physique_title));
        // The status shows unless the attribute is false. Hiding uses INVISIBLE, so the status
        // still takes up its space.
        handleGlobalHealthStatusVisiable(a.getBoolean(R.styleable.attribute_physiqueReport_healthstatus, true));
        mValueText.setText(a.getString(R.styleable.attribute_physiqueReport_value));
        mUnitText.setText(a.getString(R.styleable.attribute_physiqueReport_unit));
        // The hasValue checks keep the layout's own text size and color when the attribute is
        // absent, instead of applying the fallback 0.
        if (a.hasValue(R.styleable.attribute_physiqueReport_textValueSize)) {
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX; a scaled unit would
            // scale the size a second time.
            mValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimension(R.styleable.attribute_physiqueReport_textValueSize, 0));
        }
        if (a.hasValue(R.styleable.attribute_physiqueReport_valueColor)) {
            mValueText.setTextColor(a.getColor(R.styleable.attribute_physiqueReport_valueColor, 0));
        }
        // Recycled only after every attribute has been read, since the array must not be used once
        // recycled.
        a.recycle();
    }

    public void setComponentCenterHorizontal() {
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setTitle(int resId) {
        mTitleText.setText(resId);
    }

    public void handleGlobalHealthStatusVisiable(boolean visible) {
        mStatusText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDataResource(String value, String referenceRange) {
        mValueText.setText(value);
        mRangeText.setText(referenceRange);
    }

    public void setStatusResource(int color, String statusText) {
        mStatusText.setTextColor(color);
        mStatusText.setText(statusText);
    }

    public void setUnit(String unit) {
        mUnitText.setText(unit);
    }
}
