package com.zalsarel.android.mo.widget.calendar;

import java.util.Calendar;

/**
 * Calendar arithmetic for the month view.
 */
public class DateUtil {

    /** Number of days in the month; month runs from 1 to 12. */
    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Weekday of the month's first day, 0 for Sunday to 6 for Saturday; month runs from 1 to 12. */
    static int getWeekDayFromDate(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
