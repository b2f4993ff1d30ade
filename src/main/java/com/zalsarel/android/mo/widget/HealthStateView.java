/*
 * Draws a row of state labels, each centred between two neighbouring axis values, along the bottom
 * of a one-line view. setDataResource builds the axis values and stores the labels, derives the
 * maximum and minimum from the axis, then calls invalidate. onMeasure sizes the height from the
 * tallest label. onDraw maps each axis value to an x position through CurveDataUtils using those
 * bounds. Labels must be set before measuring for the height to fit them.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.CurveDataUtils;
import com.zalsarel.android.mo.util.MesureViewUtils;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;

import java.util.ArrayList;

public class HealthStateView extends View {

    private int textColor = Color.GRAY;
    private float textSize;
    /**
     * Padding passed as both left and right margin to the axis position mapping.
     */
    private int boundsPadding;
    private Paint textPaint;

    private int width;
    private int height;

    /**
     * Bounds of the axis values, recomputed on each setDataResource call and used by onDraw to map
     * values to x positions.
     */
    private double maxValues;
    private double minValues;
    private ArrayList<Double> axis;// 水平轴坐标
    private ArrayList<String> state; // 记录状态
    

    public HealthStateView(Context context) {
        this(context, null);
    }

    public HealthStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Text size, colour and padding are read by index from the ChartView styleable, with
        // padding falling back to 20 when unset.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ChartView);

        textSize = a.getDimension(6, 0);
        textColor = a.getColor(3, Color.GRAY);
        boundsPadding = (int) a.getDimension(10, 20f);
        
        textPaint = new Paint();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Align.LEFT);
        a.recycle();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only fills in sizes still at zero, so a width or height set by onMeasure is kept.
        if (width == 0)
            width = getWidth();

        if (height == 0)
            height = getHeight();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);

        // Height is the tallest label's text height, or the measure spec's size when no labels are
        // set, plus 10dp of room below the baseline.
        height = getMaxHeightOfState();
        if (height <= 0) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        height += Utils.dp2px(getContext(), 10);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (CollectionUtil.isValidate(axis)) {
            // Starting x for the first segment, taken from the first axis value.
            float lastXAxis = (float) (width - CurveDataUtils.getRelativeValue(maxValues, minValues, width, axis.get(0), boundsPadding, boundsPadding));

            for (int i = 1; i < axis.size(); i++) {
                String strAxis = TextUtil.getDoubleFormat(axis.get(i));
                float[] boundsAxis = MesureViewUtils.mesureTextBounds(textPaint, strAxis);// 轴文字的宽高

                // Label i-1 sits between axis values i-1 and i, so state needs at least one fewer
                // entry than axis.
                float[] boundsState = MesureViewUtils.mesureTextBounds(textPaint, state.get(i - 1));// 状态文字的宽高

                int temprightPadding = boundsPadding;
                if (i == (axis.size() - 1)) {
                    // For the last segment, the axis text width is added to the right padding.
                    temprightPadding += boundsAxis[0];
                }
                float tempX = (float) (width - CurveDataUtils.getRelativeValue(maxValues, minValues, width, axis.get(i), boundsPadding, temprightPadding));

                // 状态文字居中于相邻两个轴坐标之间
                float x = (boundsAxis[0] + tempX - lastXAxis) / 2 + lastXAxis - boundsState[0] / 2;
                // Written as a negated comparison so a NaN x is also reset to 0.
                if (!(x >= 0)) {
                    x = 0;
                }

                lastXAxis = tempX;

                // Baseline sits 5dp above the bottom, inside the 10dp onMeasure added.
                float y = textPaint.getStrokeWidth() + height - Utils.dp2px(getContext(), 5);
                canvas.drawText(state.get(i - 1), x, y, textPaint);
            }

        }

    }

    /**
     * 取状态文字的最大高度显示文字
     */
    private int getMaxHeightOfState() {
        if (CollectionUtil.isValidate(state)) {
            float max = -1;
            for (int i = 0; i < state.size(); i++) {
                // Index 1 of the measured bounds is the text height; the result is truncated to
                // int on return.
                max = MesureViewUtils.mesureTextBounds(textPaint, state.get(i))[1] > max ? MesureViewUtils.mesureTextBounds(textPaint, state.get(i))[1] : max;
            }

            return (int) max;
        }

        return 0;
    }

    /**
     * 设置显示内容
     * 
     * @param dataPointType
     *            数据点种类
     * @param axisData
     *            坐标轴数据
     * @param state
     *            状态
     */
    public void setDataResource(DataPointType dataPointType, ArrayList<Double> axisData, ArrayList<String> state) {
        this.state = state;
        axis = new ArrayList<Double>();
        if (!CollectionUtil.isValidate(axisData)) {
            // 显示默认的值
            axis.add(0.0);
            // With no usable axis data, the axis becomes 0 plus one evenly spaced value per state,
            // so three WEIGHT states give 0, 500, 1000 and 1500; state must be non-null here.
            for (int i = 0; i < state.size(); i++) {
                axis.add((i + 1) * getSpace(dataPointType));
            }
        } else {
            for (double s : axisData) {
                // Each value is formatted for its data type and parsed back; an invalid result
                // becomes 0, and text Double.valueOf cannot parse throws NumberFormatException.
                String value = ChartDataHandle.getLatestMesureValue(dataPointType, s, true);
                if (!TextUtil.isValidate(value)) {
                    value = "0";
                }
                axis.add(Double.valueOf(value));
            }
        }

        maxValues = CalculateValue()[0];
        minValues = CalculateValue()[1];
        invalidate();
    }

    /**
     * 计算两个标准点的坐标值之间的间隔值
     * 
     * @param dataPointType
     *            数据点种类
     */
    private double getSpace(DataPointType dataPointType) {
        // Step between default axis values: 500 for WEIGHT, BODY_MUSCLE and BODY_BONE, 5 for every
        // other type.
        double value = 500;
        switch (dataPointType) {
        case WEIGHT:
            value = 500;
            break;
        case BMI:
            value = 5;
            break;
        case BFP:
            value = 5;
            break;
        case BODY_WATER:
            value = 5;
            break;
        case BODY_MUSCLE:
            value = 500;
            break;
        case BODY_BONE:
            value = 500;
            break;
        case BASAL_METABOLISM:
            value = 5;
            break;
        case FETAL_DELTA:
            value = 5;
            break;
        default:
            value = 5;
            break;
        }
        return value;
    }

    /**
     * 计算轴上最大值和最小值
     */
    private double[] CalculateValue() {
        // Returns {max, min}; an empty or invalid axis leaves both at 0.
        double[] calculateVaues = new double[2];

        if (CollectionUtil.isValidate(axis)) {

            int size = axis.size();
            // Max starts at 0, so it is never below 0; axis 0, 5, 10 gives max 10 and min 0.
            double max = 0;
            double min = Double.MAX_VALUE;
            for (int i = 0; i < size; i++) {
                max = axis.get(i) > max ? axis.get(i) : max;
                min = axis.get(i) < min ? axis.get(i) : min;

            }

            if (min == Long.MAX_VALUE) {
                min = 0;
            }

            calculateVaues[0] = max;
            calculateVaues[1] = min;

            return calculateVaues;
        }

        return calculateVaues;
    }
}
