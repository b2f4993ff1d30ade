/*
 * Draws up to seven vertical bars, one per list value scaled against the largest value, and tells
 * a listener where the latest positive bar ends and how much it changed. setDataResource maps each
 * value to a length in mMappingPoints using the current view height. onSizeChanged repeats that
 * mapping, and onDraw turns the lengths into coloured bars. Positive lengths draw in the main
 * colour. Zero lengths of existing entries draw as full-height abnormal bars, and slots without
 * data draw as full-height background bars.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class LinesHolderView extends View {

	/**
	 * Stroke width of the bars; half of it is the radius of their rounded ends.
	 */
	private static final float RADIUS = 14;

	public interface ICurveListener {
		void updatePointLocation(View view, float x, float y, double differential, boolean isPointAbnormal);
	}

	class Point {
		int x = 0;
		float y = 0;

		private Point(int x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private List<Point> mMappingPoints = new ArrayList<Point>();
	private Paint paint;
	private List<Double> dataResource;

	private Context mContext;
	private ICurveListener mICurveListener;

	private int mViewHeight;

	/**
	 * Starts at 0 and is only ever raised by setDataResource, so each list is scaled against the
	 * largest value seen in any call so far.
	 */
	private float mMaxValue;
	private float mMinValue = Integer.MAX_VALUE;

	public void setICurveListener(ICurveListener listener) {
		mICurveListener = listener;
	}

	public LinesHolderView(Context context) {
		super(context);
		init(context);
	}

	public LinesHolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LinesHolderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int mAnimIndex = 0;

	private void init(Context context) {
		mContext = context;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(RADIUS);
	}

	private int width;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// mViewHeight feeds both drawing and the y mapping in setDataResource. Data already set
		// is mapped again here so that it follows the new size.
		width = getWidth() - getPaddingLeft() - getPaddingRight();
		mViewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (dataResource != null) {
			setDataResource(dataResource);
		}
	}

	/**
	 * Draws seven bars and reports the position of the last effective (or abnormal) point to the listener.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mMappingPoints == null) {
			return;
		}

		// The start x uses integer division. For example, width 140 with no padding gives
		// 140 / 7 / 2 = 10, minus RADIUS / 2 = 7, so x = 3.
		float leftOffset = getPaddingLeft() +
				width / 7 / 2 - RADIUS / 2;
		float topOffset = getPaddingTop();

		// 满足条件的最后
		int effectivePoint = -1;
		int lastEffectivePoint = -1;

		int unEffectivePoint = -1;

		float effectiveX = leftOffset;
		float effectiveY = topOffset;

		float unEffectiveX = leftOffset;
		float unEffectiveY = topOffset;

		// Exactly seven slots are drawn; list entries past the seventh are mapped but never shown.
		for (int i = 0; i < 7; i++) { // full with 0 point
			if (i < mMappingPoints.size() && mMappingPoints.get(i).y > 0) {
				paint.setColor(mContext.getResources().getColor(R.color.main_blue_color));

				float height = mMappingPoints.get(i).y;

				// Turns the mapped length into the y of the bar's top. With no top padding, height
				// 140 and length 91, the top is at 49 and the bar runs down to 140.
				if (topOffset > height) {
					height = mViewHeight - height;
				} else {
					height = mViewHeight + topOffset - height;
				}

				drawSmoothLine(canvas, leftOffset, height, mViewHeight);

				// Keeps the last two positive slots, so after the loop effectivePoint is the
				// latest one and lastEffectivePoint the one before it.
				lastEffectivePoint = effectivePoint;
				effectivePoint = i;

				effectiveX = leftOffset;
				effectiveY = height;
			} else if (i < mMappingPoints.size()
					&& mMappingPoints.get(i).y <= 0) {
				paint.setColor(mContext.getResources().getColor(R.color.home_abnormal_yellow));
				drawSmoothLine(canvas, leftOffset, topOffset, mViewHeight);

				unEffectivePoint = i;
				unEffectiveX = leftOffset;
				unEffectiveY = topOffset;
			} else {
				paint.setColor(mContext.getResources().getColor(R.color.progress_health_bg));
				drawSmoothLine(canvas, leftOffset, topOffset, mViewHeight);
			}

			// Slots advance by a float seventh of the width, for example 20 px at width 140.
			leftOffset += (width / (float) 7);
		}

		// A positive bar wins over abnormal ones. On a fresh view, values 60, 0, 62 report the
		// third slot with a change of 2, even though the second slot is abnormal. A single
		// positive value reports itself as the change, since lastValue stays 0.
		if (mICurveListener != null && effectivePoint >= 0) {
			double currentValue = dataResource.get(effectivePoint);
			double lastValue = 0;

			if (lastEffectivePoint >= 0) {
				lastValue = dataResource.get(lastEffectivePoint);
			}

			double differential = currentValue - lastValue;

			// The reported x is shifted 10 px right of the bar's centre.
			mICurveListener.updatePointLocation(this, effectiveX + 10,
					effectiveY, differential, false);
		} else if (mICurveListener != null && unEffectivePoint >= 0) {

			// Only when no positive bar exists is the latest abnormal slot reported, with a change
			// of 0 and the abnormal flag set.
			mICurveListener.updatePointLocation(this, unEffectiveX + 10,
					unEffectiveY, 0, true);
		}
	}

	private void drawSmoothLine(Canvas canvas, float leftOffset, float height,
			float viewLength) {
		// Draws a rounded bar: a dot at the top, the stroke down to the bottom, and a dot there.
		canvas.drawCircle(leftOffset, height, RADIUS / 2, paint);
		canvas.drawLine(leftOffset, height, leftOffset, viewLength, paint);
		canvas.drawCircle(leftOffset, viewLength, RADIUS / 2, paint);
	}

	public void setDataResource(List<Double> weightList) {

		// A null or invalid list becomes empty, which clears the points so all seven slots draw as
		// background.
		if (!CollectionUtil.isValidate(weightList)) {
			weightList = new ArrayList<Double>();
		}

		dataResource = weightList;
		mMappingPoints.clear();

		for (int i = 0; i < weightList.size(); i++) {
			float val = weightList.get(i).floatValue();
			float value = val;
			if (value > mMaxValue) {
				mMaxValue = value;
			}

			if (value > 0 && value < mMinValue) {
				mMinValue = value;
			}
		}

		for (int i = 0; i < weightList.size(); i++) {
			float val = weightList.get(i).floatValue();
			// A maximum of 0 means every value so far is 0 or less, so all points get zero length
			// and draw as abnormal.
			if (mMaxValue == 0) {
				mMappingPoints.add(new Point(i, 0));
				continue;
			}
			float value = val / mMaxValue;

			Trace.i("scale = " + value + ", value = " + val);

			// 0 or below, such as -1, maps to 0, which draws as abnormal. The maximum fills the full height. Other
			// values lose 0.1 of scale, with anything below 0 raised to 0.001 so the bar still
			// counts as positive. For example, val 60 with max 80 gives 0.65, which is y 91 at
			// height 140. Val 5 gives 0.001.
			if (val <= 0) {
				value = 0;
			} else if (val == mMaxValue) {
				value = 1;
			} else {
				value = value - 0.1f;
				if (value < 0) {
					value = 0.001f;
				}
			}

			float y = 0;

			// Before the first layout mViewHeight is 0, so every y here is 0. onSizeChanged maps
			// the stored list again once the size is known.
			if (0 > mViewHeight * value) {
				y = 0;
			} else {
				y = mViewHeight * value;
			}

			mMappingPoints.add(new Point(i, y));
			Trace.e("scale2 = " + value + ", y = " + y);
		}
		// Requests a redraw so onDraw picks up the new points.
		invalidate();
	}
}
