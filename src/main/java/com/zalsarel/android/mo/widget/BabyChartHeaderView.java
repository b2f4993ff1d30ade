/*
 * Turns a baby's weight history into a growth chart. draw picks the reference line set for the
 * gender, flattens its percentile curves into x and y arrays, and converts the baby's x values
 * from days to months since birth. It then hands everything to the inner GrowthChartView, which
 * works out the weight range from the points inside the month window and paints the axes, labels,
 * reference curves and weights in onDraw. setData has to come first: until then mMonths is 0 and
 * nothing is painted.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOLinePoint;
import com.zalsarel.android.mo.domain.dto.DTOLinePointData;
import com.zalsarel.android.mo.domain.dto.DTOReferenceLine;
import com.zalsarel.android.mo.domain.dto.rest.ChartDataPoints;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the baby's weight history: the baby's weights by age in months, drawn over the growth
 * reference curves (3rd to 97th percentile) of the baby's gender.
 */
public class BabyChartHeaderView extends LinearLayout {

    private final GrowthChartView mChartView;

    public BabyChartHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_baby_chart, this);
        mChartView = (GrowthChartView) findViewById(R.id.mGrowthChartView);
    }

    public void draw(long birthday, int babyMonths, DTOUserProfile.Gender gender, DTOReferenceLine[] referenceLines,
            ChartDataPoints data) {
        DTOLinePointData lines = null;
        // The first reference line is kept as a fallback, and any line of the given gender
        // replaces it; when several lines match, the last one wins.
        for (DTOReferenceLine line : referenceLines) {
            if (lines == null || line.getGender() == gender) {
                lines = line.getData();
            }
        }
        List<double[]> curves = new ArrayList<double[]>();
        if (lines != null) {
            // Each curve adds its x array and then its y array, in the order 3rd, 15th, 50th, 85th
            // and 97th percentile. A null curve adds neither array, so the later pairs move
            // forward.
            for (List<DTOLinePoint> curve : new List[]{lines.getP3(), lines.getP15(), lines.getP50(), lines.getP85(),
                    lines.getP97()}) {
                if (curve != null) {
                    curves.add(DTOLinePointData.transXValues(curve));
                    curves.add(DTOLinePointData.transYValues(curve));
                }
            }
        }
        List<double[]> values = data.getXValuesForDrawing();
        double[] months = values.get(0);
        // The x values are subtracted on the same day scale that TimeUtil.toDays gives the
        // birthday, and dividing by 30 turns them into months, so a point 45 days after birth
        // lands at 1.5. The array from data is overwritten in place.
        long birthDay = TimeUtil.toDays(birthday);
        for (int i = 0; i < months.length; i++) {
            months[i] = (months[i] - birthDay) / 30.0;
        }
        // The month axis reaches one month past the baby's age and is never shorter than 3: a baby
        // of 5 months gets 6, a newborn gets 3.
        mChartView.setData(Math.max(3, babyMonths + 1), curves, months, values.get(1));
    }

    /** Draws the reference curves and the baby's weights on axes of months and weight. */
    public static class GrowthChartView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;
        /**
         * Length of the month axis; it stays 0 until setData, and onDraw takes 0 to mean there is
         * no data.
         */
        private int mMonths;
        private List<double[]> mCurves = new ArrayList<double[]>();
        private double[] mMonthValues = new double[0];
        private double[] mWeights = new double[0];
        private double mMinWeight;
        private double mMaxWeight;

        public GrowthChartView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mDensity = getResources().getDisplayMetrics().density;
            mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        }

        void setData(int months, List<double[]> curves, double[] monthValues, double[] weights) {
            mMonths = months;
            mCurves = curves;
            mMonthValues = monthValues;
            mWeights = weights;
            // Min starts at the largest double and max at 0, so the in-window points set the
            // range. If no point is in the window, min stays above max, and the 0..1 default gives
            // y a span of 1.
            mMinWeight = Double.MAX_VALUE;
            mMaxWeight = 0;
            for (int i = 0; i + 1 < curves.size(); i += 2) {
                updateRange(curves.get(i), curves.get(i + 1));
            }
            updateRange(monthValues, weights);
            if (mMinWeight > mMaxWeight) {
                mMinWeight = 0;
                mMaxWeight = 1;
            }
            invalidate();
        }

        private void updateRange(double[] months, double[] weights) {
            for (int i = 0; i < months.length; i++) {
                // Only points within 0..mMonths count, which are the same points that drawPolyline
                // draws.
                if (months[i] >= 0 && months[i] <= mMonths) {
                    mMinWeight = Math.min(mMinWeight, weights[i]);
                    mMaxWeight = Math.max(mMaxWeight, weights[i]);
                }
            }
        }

        private float x(double month) {
            float left = 30 * mDensity;
            // Keeps 30 dp on the left for the weight labels and 10 dp on the right; month 0 maps
            // to the left margin and mMonths to the right edge.
            return (float) (left + (getWidth() - left - 10 * mDensity) * month / mMonths);
        }

        private float y(double weight) {
            float top = 10 * mDensity;
            float bottom = getHeight() - 20 * mDensity;
            // Inverted because screen y grows downward: mMinWeight sits on the baseline 20 dp
            // above the bottom, and mMaxWeight sits 10 dp below the top.
            return (float) (bottom - (bottom - top) * (weight - mMinWeight) / (mMaxWeight - mMinWeight));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing to draw before setData; this also keeps x from dividing by zero months.
            if (mMonths == 0) {
                return;
            }
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(Color.GRAY);
            float baseline = getHeight() - 20 * mDensity;
            canvas.drawLine(x(0), baseline, x(mMonths), baseline, mPaint);
            canvas.drawLine(x(0), y(mMaxWeight), x(0), baseline, mPaint);
            for (int m = 0; m <= mMonths; m++) {
                canvas.drawText(String.valueOf(m), x(m) - 3 * mDensity, getHeight() - 5 * mDensity, mPaint);
            }
            canvas.drawText(String.valueOf(Math.round(mMaxWeight)), 2 * mDensity, y(mMaxWeight) + 8 * mDensity, mPaint);
            canvas.drawText(String.valueOf(Math.round(mMinWeight)), 2 * mDensity, baseline, mPaint);
            for (int i = 0; i + 1 < mCurves.size(); i += 2) {
                // Index 4 starts the third pair, which is the 50th percentile when no earlier
                // curve was null, and it gets the darker green.
                mPaint.setColor(i == 4 ? 0xFF7CC576 : 0xFFB8DDB4);
                drawPolyline(canvas, mCurves.get(i), mCurves.get(i + 1), false);
            }
            mPaint.setColor(0xFF3A9BE8);
            mPaint.setStrokeWidth(2 * mDensity);
            drawPolyline(canvas, mMonthValues, mWeights, true);
        }

        private void drawPolyline(Canvas canvas, double[] months, double[] weights, boolean dots) {
            for (int i = 0; i < months.length; i++) {
                if (months[i] < 0 || months[i] > mMonths) {
                    continue;
                }
                // A segment is drawn only when this point and the previous one are both inside the
                // window, so a line that leaves the window is cut rather than joined across the
                // gap.
                if (i > 0 && months[i - 1] >= 0 && months[i - 1] <= mMonths) {
                    canvas.drawLine(x(months[i - 1]), y(weights[i - 1]), x(months[i]), y(weights[i]), mPaint);
                }
                if (dots) {
                    canvas.drawCircle(x(months[i]), y(weights[i]), 3 * mDensity, mPaint);
                }
            }
        }
    }
}
