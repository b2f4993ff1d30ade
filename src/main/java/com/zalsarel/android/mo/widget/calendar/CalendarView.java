/*
 * Draws one month as a seven-column grid of square cells, with day 1 in its weekday's column, and
 * turns a tap into the day under it. sShowDate is static, so leftSlide and rightSlide on any
 * instance move the month for all of them. Each instance copies that month into mMonth only when
 * it is built or slides, and every new instance resets the shared month to the current one. Matter
 * days are held as midnight milliseconds and looked up for each day drawn.
 */
package com.zalsarel.android.mo.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Month grid, one row per week starting on Sunday. Today is circled, a tapped day filled, and days
 * with matters get a dot. All instances page through one shared month, so pager pages can reuse
 * them.
 */
public class CalendarView extends View {

    public interface OnCellClickListener {
        void clickDate(CustomDate date);

        void changeDate(CustomDate date);
    }

    private static final int COLOR_ACCENT = 0xFF3A9BE8;

    /** The month shown, shared by every instance; day is the first of the month. */
    private static CustomDate sShowDate;

    private final OnCellClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    /**
     * Matched by equality against getYearMonthDay for each drawn day, so a value at any other time
     * of day never matches.
     */
    private final Set<Long> mMatterDays = new HashSet<Long>();
    /**
     * The month this instance measures and draws; sShowDate can move on without it until this
     * instance slides.
     */
    private CustomDate mMonth;
    /**
     * Only its day is compared in onDraw; slide clears it, so it never outlives its month.
     */
    private CustomDate mSelected;
    private float mDownX;
    private float mDownY;

    public CalendarView(Context context, OnCellClickListener listener) {
        super(context);
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        Calendar today = Calendar.getInstance();
        sShowDate = new CustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
        mMonth = sShowDate;
    }

    /** Shows the month before the shared one. */
    public void leftSlide() {
        slide(-1);
    }

    /** Shows the month after the shared one. */
    public void rightSlide() {
        slide(1);
    }

    private void slide(int months) {
        // Months are counted from year 0, so the carry is plain integer math: December 2023 plus 1
        // gives index 24288, which is January 2024.
        int index = sShowDate.getYear() * 12 + sShowDate.getMonth() - 1 + months;
        sShowDate = new CustomDate(index / 12, index % 12 + 1, 1);
        mMonth = sShowDate;
        mSelected = null;
        // requestLayout is needed because the number of rows, and so the height, can differ from
        // month to month.
        requestLayout();
        invalidate();
        mListener.changeDate(mMonth);
    }

    /** Marks the days, given as midnight milliseconds, that have matters. */
    public void setExistMatterData(ArrayList<Long> days) {
        mMatterDays.clear();
        mMatterDays.addAll(days);
        invalidate();
    }

    public int getViewHeight() {
        return getHeight();
    }

    /** Number of week rows of the month shown. */
    public int getCalendViewRow() {
        int cells = DateUtil.getWeekDayFromDate(mMonth.getYear(), mMonth.getMonth())
                + DateUtil.getMonthDays(mMonth.getYear(), mMonth.getMonth());
        // A 31-day month starting on Saturday gives 6 + 31 = 37 cells, which is 6 rows.
        return (cells + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells are square, so each row is a seventh of the width tall.
        setMeasuredDimension(width, width / 7 * getCalendViewRow());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / 7f;
        int firstWeekDay = DateUtil.getWeekDayFromDate(mMonth.getYear(), mMonth.getMonth());
        int days = DateUtil.getMonthDays(mMonth.getYear(), mMonth.getMonth());
        Calendar now = Calendar.getInstance();
        for (int day = 1; day <= days; day++) {
            // Counts cells from the first one: day 1 on a Wednesday has index 3, which is column
            // 3, row 0.
            int index = firstWeekDay + day - 1;
            float cx = (index % 7 + 0.5f) * cell;
            float cy = (index / 7 + 0.5f) * cell;
            boolean today = now.get(Calendar.YEAR) == mMonth.getYear() && now.get(Calendar.MONTH) + 1 == mMonth.getMonth()
                    && now.get(Calendar.DAY_OF_MONTH) == day;
            boolean selected = mSelected != null && mSelected.getDay() == day;
            mPaint.setColor(COLOR_ACCENT);
            mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            if (selected || today) {
                canvas.drawCircle(cx, cy, cell * 0.4f, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            // getYearMonthDay takes a month from 0 to 11, hence the minus 1.
            if (mMatterDays.contains(mMonth.getYearMonthDay(mMonth.getYear(), mMonth.getMonth() - 1, day))) {
                canvas.drawCircle(cx, cy + cell * 0.28f, cell * 0.05f, mPaint);
            }
            mPaint.setColor(selected ? Color.WHITE : Color.DKGRAY);
            // Shifting by half of ascent plus descent centres the digits vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down position is kept so that UP can tell a tap, moved less than the touch slop,
        // from a swipe.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) < mTouchSlop
                && Math.abs(event.getY() - mDownY) < mTouchSlop) {
            float cell = getWidth() / 7f;
            // Row times 7 plus column, with the same cell size onDraw uses, so a tap lands on the
            // day drawn under it.
            int index = (int) (event.getY() / cell) * 7 + (int) (event.getX() / cell);
            int day = index - DateUtil.getWeekDayFromDate(mMonth.getYear(), mMonth.getMonth()) + 1;
            // Taps on the blank cells before day 1 or after the last day are ignored.
            if (day >= 1 && day <= DateUtil.getMonthDays(mMonth.getYear(), mMonth.getMonth())) {
                mSelected = new CustomDate(mMonth.getYear(), mMonth.getMonth(), day);
                invalidate();
                mListener.clickDate(mSelected);
            }
        }
        // Returns true for every event, so the UP of the gesture reaches this view.
        return true;
    }
}
