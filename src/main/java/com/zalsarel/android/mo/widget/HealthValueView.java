/*
 * Draws a row of numeric labels across the view's width, placing each one horizontally according
 * to where its value falls between the smallest and largest value in the list. setDataResource
 * reformats each input value, stores it, recomputes maxValues and minValues through
 * CalculateValue, and invalidates the view. onDraw then turns each value into an x position with
 * CurveDataUtils.getRelativeValue, counting from the right edge. Once data is present, onMeasure
 * sets the height from the first value's text height. The first and last labels can be hidden with
 * setBoundVisiable.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.CurveDataUtils;
import com.zalsarel.android.mo.util.MesureViewUtils;
import com.zalsarel.android.mo.util.Utils;

import java.util.ArrayList;

/**
 * 健康页面值显示View
 * 
 */
public class HealthValueView extends View {

	/**
	 * Text colour; the AttributeSet constructor may replace it with the value from the
	 * attributes.
	 */
	private int textColor = Color.GRAY;
	private float textSize;
	private Paint textPaint;
	/**
	 * Passed to getRelativeValue as the first padding for every label, and as the second padding
	 * for every label except the last.
	 */
	private int boundsPadding;
	private int width;
	private int height;
	/**
	 * Holds the reformatted values; it stays null until setDataResource runs, and onDraw draws
	 * nothing while it is null.
	 */
	private ArrayList<Double> param;// 参数值
	private boolean isBoundVisiable = true;// boundstext visiable ?
	private double minValues;
	private double maxValues;
	private DataPoint.DataPointType dataPointType;
	/**
	 * When false, onDraw draws no labels even if values are set.
	 */
	private boolean isDrawValues = true;

	public HealthValueView(Context context) {
		this(context, null);
	}

	public HealthValueView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.ChartView);
		// Text size, colour and padding are read by index from the ChartView styleable; the size
		// defaults to 0 and the padding to 20 px.
		textSize = ta.getDimension(6, 0);
		textColor = ta.getColor(3,
				Color.GRAY);
		boundsPadding = (int) ta.getDimension(10, 20);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		ta.recycle();
	}

	public void setBoundVisiable(boolean isBoundVisiable) {
		this.isBoundVisiable = isBoundVisiable;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Fills width and height only if they are still 0, so sizes that onMeasure already set are
		// kept.
		if (width == 0)
			this.width = this.getWidth();
		if (height == 0)
			this.height = this.getHeight();
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes come straight from the specs whatever their mode; with data, the height
		// becomes stroke width plus text height plus 10 dp, e.g. 0 + 30 + 20 = 50 px at density 2.
		height = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		if (CollectionUtil.isValidate(param)) {
			float[] arr = MesureViewUtils.mesureTextBounds(textPaint,
					String.valueOf(param.get(0)));
			height = (int) (textPaint.getStrokeWidth() + arr[1] + Utils.dp2px(
					getContext(), 10));
		}
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (param != null && isDrawValues) {
			for (int i = 0; i < param.size(); i++) {
				String value = null;
				// Basal metabolism values are rounded to whole numbers, e.g. 1523.6 becomes
				// "1524"; other types print the full double, "1523.6".
				if (dataPointType == DataPoint.DataPointType.BASAL_METABOLISM) {
					value = String.valueOf(Math.round(param.get(i)));
				} else {
					value = String.valueOf(param.get(i));
				}
				float[] arr = MesureViewUtils.mesureTextBounds(textPaint, value);
				int padding = boundsPadding;
				// The last label passes boundsPadding plus its own text width as the second
				// padding.
				if (i == param.size() - 1) {
					padding = (int) (boundsPadding + arr[0]);
				}
				float x = (float) (width
						- CurveDataUtils.getRelativeValue(this.maxValues,
								this.minValues, width, param.get(i),
								boundsPadding, padding));
				// The baseline sits one text height plus 5 dp below the top.
				float y = textPaint.getStrokeWidth() + arr[1]
						+ Utils.dp2px(this.getContext(), 5);
				// Clamps x so a label that would run past the right edge ends exactly at it.
				if (arr[0] + x > width) {
					x = width - arr[0];
				}
				if (isBoundVisiable) {
					canvas.drawText(value, x, y, textPaint);
				} else {
					// With bounds hidden, the first and last labels are skipped, so a single-value
					// list draws nothing.
					if (i != 0 && i != (param.size() - 1)) {
						canvas.drawText(value, x, y, textPaint);
					}
				}
			}
		}
	}

	public void setDataResource(DataPoint.DataPointType dataPointType,
			ArrayList<Double> param, boolean isDrawValues) {
		// Builds a new list rather than keeping the caller's; each value is formatted, then parsed
		// back, and Double.valueOf throws NumberFormatException if the string is not numeric.
		this.param = new ArrayList<Double>();
		for (double d : param) {
			String value = ChartDataHandle.getLatestMesureValue(dataPointType,
					d, true);
			this.param.add(Double.valueOf(value));
		}
		this.dataPointType = dataPointType;
		this.isDrawValues = isDrawValues;
		// CalculateValue runs twice, and each call makes a full pass over param.
		this.maxValues = CalculateValue()[0];
		this.minValues = CalculateValue()[1];
		invalidate();
	}

	/**
	 * Returns {max, min}, e.g. [3.2, 5.1, 4.0] gives {5.1, 3.2}; an empty or invalid list gives
	 * {0, 0}, and since max starts at 0, all-negative values give a max of 0.
	 */
	private double[] CalculateValue() {
		double[] calculateVaues = new double[2];
		if (CollectionUtil.isValidate(param)) {
			int size = param.size();
			double max = 0;
			double min = Double.MAX_VALUE;
			for (int i = 0; i < size; i++) {
				if (param.get(i) > max) {
					max = param.get(i);
				}
				if (param.get(i) < min) {
					min = param.get(i);
				}
			}
			if (min == Long.MAX_VALUE) {
				min = 0;
			}
			calculateVaues[0] = max;
			calculateVaues[1] = min;
			return calculateVaues;
		} else {
			return calculateVaues;
		}

	}

}
