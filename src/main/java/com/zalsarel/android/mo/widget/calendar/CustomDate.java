package com.zalsarel.android.mo.widget.calendar;

import com.zalsarel.android.mo.widget.chart.CalendarUtil;

import java.util.Calendar;

/**
 * A calendar day; its month runs from 1 to 12.
 */
public class CustomDate {

    private final int year;
    private final int month;
    private final int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Midnight of the given day in milliseconds; month runs from 0 to 11. */
    public long getYearMonthDay(int year, int month, int day) {
        Calendar c = CalendarUtil.obtainCalendar(0L);
        c.set(year, month, day, 0, 0, 0);
        return c.getTimeInMillis();
    }
}
