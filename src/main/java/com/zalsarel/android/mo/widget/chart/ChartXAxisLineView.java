/*
 * Takes the Y axis values and derives their max and min through CurveDataUtils and Utils. On each
 * draw it maps every value to a height with CurveDataUtils.getRelativeValue and draws one dashed
 * line across the full width there. Nothing is drawn until setDataResource has been called.
 */
package com.zalsarel.android.mo.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.util.CurveDataUtils;
import com.zalsarel.android.mo.util.Utils;

/**
 * Dashed horizontal grid lines behind the chart, one at each Y axis value, placed as
 * ChartYAxisView places its labels.
 */
public class ChartXAxisLineView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int boundsPadding;
    private double[] param;
    private double maxValue;
    private double minValue;

    public ChartXAxisLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ChartView);
        mLinePaint.setColor(array.getColor(R.styleable.ChartView_backgroundBrokenLineColor, Color.LTGRAY));
        mLinePaint.setStrokeWidth(array.getDimension(R.styleable.ChartView_backgroundBrokenLineWidth, 1));
        // The same padding is passed as both the top and bottom inset to getRelativeValue; when
        // the attribute is absent, 20 is used as pixels.
        boundsPadding = (int) array.getDimension(R.styleable.ChartView_boundsPadding, 20);
        array.recycle();
        // Dash and gap are both 4 dp, so the pattern scales with screen density.
        float dash = 4 * getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
    }

    public void setDataResource(DataPoint.DataPointType dataPointType, double[] yAxisValues) {
        param = yAxisValues;
        // Index 0 of getCalculateValue's result is read as the max and index 1 as the min.
        maxValue = Utils.getFormatValue(CurveDataUtils.getCalculateValue(param)[0]);
        minValue = Utils.getFormatValue(CurveDataUtils.getCalculateValue(param)[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setDataResource runs there are no values to place.
        if (param == null) {
            return;
        }
        for (double value : param) {
            float y = (float) CurveDataUtils.getRelativeValue(maxValue, minValue, getHeight(), value, boundsPadding,
                    boundsPadding);
            canvas.drawLine(0, y, getWidth(), y, mLinePaint);
        }
    }
}
