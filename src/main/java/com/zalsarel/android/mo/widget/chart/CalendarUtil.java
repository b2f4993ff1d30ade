/*
 * Static date helpers that turn a timestamp into lists of day numbers from TimeUtil.toDays. The
 * lists cover a week, a month, or the month starts of a year, each shifted by a whole number of
 * periods. Each list builder starts from obtainCalendar, which truncates the time to midnight in
 * the default time zone, so every entry is a day boundary.
 */
package com.zalsarel.android.mo.widget.chart;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalendarUtil {
    /**
     * @param days days since the epoch
     * @return the weekday name of that day, taken from R.array.arr_weeks
     */
    public static String getWeekOfDay(long days) {
        // The array must list seven names, Sunday first, because it is indexed by Calendar's
        // DAY_OF_WEEK minus one.
        String[] weekDays = ResourceReader.transStringArray(R.array.arr_weeks);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(TimeUnit.DAYS.toMillis(days));
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday). For example, Saturday gives index 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Returns a Calendar set to the start of the day containing time.
     */
    public static Calendar obtainCalendar(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.clear(Calendar.AM_PM);
        return cal;
    }

    /**
     * Shifts by thredshold weeks (negative moves back), then returns seven consecutive day
     * numbers, starting from the Sunday Calendar chooses for that week.
     */
    public static List<Long> convertWeekDaysOffset(long target, int thredshold) {
        List<Long> weekDays = new ArrayList<Long>();
        Calendar cal = obtainCalendar(target);
        if(thredshold != 0){
            cal.add(Calendar.WEEK_OF_YEAR, thredshold);
        }
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        weekDays.add(TimeUtil.toDays(cal.getTimeInMillis()));
        for (int i = 0; i < 6; i++) {
            cal.add(Calendar.DATE, 1);
            weekDays.add(TimeUtil.toDays(cal.getTimeInMillis()));
        }
        return weekDays;
    }

    /**
     * Shifts by thredshold months, then lists every day of that month from the 1st. A 30-day month
     * gives one entry plus 29 increments, so 30 values.
     */
    public static List<Long> convertMonthDaysOffset(long target, int thredshold) {
        List<Long> weekDays = new ArrayList<Long>();
        Calendar cal = obtainCalendar(target);
        
        if(thredshold != 0) {
            cal.add(Calendar.MONTH, thredshold);
        }
        cal.set(Calendar.DAY_OF_MONTH, 1);
        weekDays.add(TimeUtil.toDays(cal.getTimeInMillis()));

        int max = cal.getActualMaximum(Calendar.DATE);
        for (int i = 0; i < max - 1; i++) {
            cal.add(Calendar.DATE, 1);
            weekDays.add(TimeUtil.toDays(cal.getTimeInMillis()));
        }
        return weekDays;
    }

    /**
     * Shifts by thredshold years, then returns twelve entries: the first day of January and the
     * first day of each following month. The day number of the month stays 1 as months are added.
     */
    public static List<Long> convertYearDaysOffset(long target, int thredshold) {
        List<Long> weekDays = new ArrayList<Long>();
        Calendar cal = obtainCalendar(target);
        
        if(thredshold != 0) {
            cal.add(Calendar.YEAR, thredshold);
        }
        
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        weekDays.add(TimeUtil.toDays(cal.getTimeInMillis()));

        for (int i = 0; i < 11; i++) {
            cal.add(Calendar.MONTH, 1);
            weekDays.add(TimeUtil.toDays(cal.getTimeInMillis()));
        }
        return weekDays;
    }
    
    /**
     * Moves to the 1st of the same month but keeps the time of day, unlike obtainCalendar.
     */
    public static Long getFirstDayOfMonthInMillions(long first) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(first);
        cal.set(Calendar.DAY_OF_MONTH, 1);
    	return cal.getTimeInMillis();
    } 
    
    /**
     * Moves to the last day of the month, for example the 31st in a 31-day month, and keeps the
     * time of day.
     */
    public static Long getLastDayOfMonthInMillions(long last) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(last);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DATE));
    	return cal.getTimeInMillis();
    } 
}
