/*
 * Draws a rounded track, fills it to mProgress percent of the width and can add white marks. It
 * also tells a ProgressListener the pixel where the value's label should start. setProgress,
 * setValueMaxProgress, setProgressListener and a call posted after each size change all go through
 * notifyProgressListener. That method does nothing until the view has a width, so the listener
 * first hears from it once layout has sized the bar. mAbsAddress chooses whether that pixel
 * follows the drawn progress or mMaxProgress.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.domain.common.DataPoint;

import java.util.ArrayList;

/**
 * Horizontal bar filled to a progress of 0 to 100, with white marks where the inner bounds of
 * the value's ranges fall. A listener learns where the bar ends, to place the value's label there.
 */
public class NewProgressBar extends View {

    public interface ProgressListener {
        void update(int progressWidth);
    }

    private static final int TRACK_COLOR = 0xFFE3E3E3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Percent from 0 to 100, clamped in setProgress.
     */
    private double mProgress;
    private int mProgressColor = 0xFF3A9BE8;
    private ArrayList<Double> mCrossLines;
    private boolean mDrawCrossLines;
    private boolean mAbsAddress;
    private double mMaxProgress;
    private String mLabel;
    private ProgressListener mProgressListener;

    public NewProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(double progress) {
        // 5 below zero draws an empty bar, and 130 draws a full one.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
        notifyProgressListener();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    /** Marks the inner bounds of crossLines, which run from the bar's start value to its end value. */
    public void setDataResource(DataPoint.DataPointType dataPointType, ArrayList<Double> crossLines, boolean drawValues) {
        // The list is held by reference and read again on every draw.
        mCrossLines = crossLines;
        mDrawCrossLines = drawValues;
        invalidate();
    }

    /**
     * Sets the progress the bar is heading for and its label. With isAbsAddress the listener is
     * given the end of that final progress, otherwise the end of the progress drawn now.
     */
    public void setValueMaxProgress(boolean isAbsAddress, double value, double valueMaxCount, String label) {
        mAbsAddress = isAbsAddress;
        // Read as a percent and clamped to 0..100 only when the listener is told.
        mMaxProgress = valueMaxCount;
        mLabel = label;
        notifyProgressListener();
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
        notifyProgressListener();
    }

    private void notifyProgressListener() {
        if (mProgressListener == null || getWidth() == 0) {
            return;
        }
        double progress = Math.max(0, Math.min(100, mAbsAddress ? mMaxProgress : mProgress));
        // With width 400, mAbsAddress false and progress 50, end is 200. A label measuring 240 px
        // then caps it at 160, so the label ends at the right edge.
        int end = (int) (getWidth() * progress / 100);
        if (mLabel != null) {
            end = Math.min(end, getWidth() - (int) mLabelPaint.measureText(mLabel));
        }
        // The max with 0 keeps the pixel non-negative when the label is wider than the view.
        mProgressListener.update(Math.max(0, end));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the listener runs on a later turn of the message loop rather than inside the
        // layout pass that changed the size.
        post(new Runnable() {
            @Override
            public void run() {
                notifyProgressListener();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height defaults to 8 dp.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (8 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float radius = height / 2f;
        mPaint.setColor(TRACK_COLOR);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(mProgressColor);
        // The fill reuses the track's rect with only its right edge moved, so both share top,
        // bottom and corner radius.
        mRect.right = (float) (width * mProgress / 100);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Needs at least three values, because the first and last are the ends of the scale and
        // only the values between them get a mark.
        if (mDrawCrossLines && mCrossLines != null && mCrossLines.size() > 2) {
            double min = mCrossLines.get(0);
            double max = mCrossLines.get(mCrossLines.size() - 1);
            if (max > min) {
                mPaint.setColor(Color.WHITE);
                // A mark is a quarter of the bar's height wide, but never less than 1 px.
                float lineWidth = Math.max(1, height / 4f);
                for (int i = 1; i < mCrossLines.size() - 1; i++) {
                    // Values 0, 18.5, 25 and 40 on a 300 px bar put marks at 138.75 and 187.5 px.
                    float x = (float) (width * (mCrossLines.get(i) - min) / (max - min));
                    canvas.drawRect(x - lineWidth / 2, 0, x + lineWidth / 2, height, mPaint);
                }
            }
        }
    }
}
