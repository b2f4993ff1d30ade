/*
 * Converts between epoch milliseconds, day counts, formatted date strings and localized relative
 * labels such as today or yesterday, all in the device's default time zone. Day counts come from
 * toDays, which pins a time to local noon before dividing by the day length. The comparison and
 * labeling methods subtract such counts from the count for the current time. Patterns come either
 * from literals or from string resources read through ResourceReader, and each formatter is a new
 * SimpleDateFormat built inside the method, so no formatter is shared. The calendar-building
 * helpers use zero-based months, as java.util.Calendar does.
 */
package com.zalsarel.android.mo.util;

import android.content.Context;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.widget.calendar.DateUtil;
import com.zalsarel.android.mo.widget.chart.CalendarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    public static String toYYMDString(long date) {
        String template = ResourceReader
                .trans(R.string.format_date_year_month_day);
        return getSimpleDateFormat(template).format(date);
    }

    public static String toYYMMDD(long date) {
        return getSimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String toYYMDHM(long date) {
        return getSimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public static String toMDHM(long date) {
        return getSimpleDateFormat("MM-dd HH:mm").format(date);
    }

    /**
     * Any SimpleDateFormat pattern works here, not only month-day; fromTheCurrentTime passes
     * "yyyy", "MM-dd" and "yyyy-MM-dd".
     */
    public static String toMD(long date, String format) {
        return getSimpleDateFormat(format).format(date);
    }

    public static String toHHMMSS(long date) {
        return getSimpleDateFormat("HH:mm:ss").format(date);
    }

    public static String toHHMM(long date) {
        return getSimpleDateFormat("HH:mm").format(date);
    }

    public static String toYY(long date) {
        return getSimpleDateFormat(ResourceReader
                .trans(R.string.format_date_year)).format(date);
    }

    public static String toMM(long date) {
        return getSimpleDateFormat(ResourceReader
                .trans(R.string.format_date_month)).format(date);
    }

    public static String toDD(long date) {
        return getSimpleDateFormat(ResourceReader
                .trans(R.string.format_date_day)).format(date);
    }

    public static String todd(long date) {
        return getSimpleDateFormat("dd").format(date);
    }

    public static String toChineseFormat(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(ResourceReader
                .trans(R.string.format_date_year_month_day));
        return sdf.format(new Date(date));
    }

    public static String toChineseMMDDFormat(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat(ResourceReader
                .trans(R.string.format_date_month_day));
        return sdf.format(new Date(date));
    }

    /**
     * Builds a new formatter on each call with the given pattern, the default locale and the
     * default zone; because nothing is cached, callers may keep or alter the result.
     */
    public static SimpleDateFormat getSimpleDateFormat(String template) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern(template);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat;
    }

    /**
     * Splits a second count into whole minutes and leftover seconds, each padded to two digits and
     * followed by a space. For example, 125 gives "02:05 ", and since minutes are not wrapped at
     * 60, 3725 gives "62:05 ".
     */
    public static String toMMSSFromIntervalSeconds(long seconds) {
        return String.format("%02d:%02d ", TimeUnit.SECONDS.toMinutes(seconds),
                seconds
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS
                        .toMinutes(seconds)));
    }

    /**
     * Any non-positive parse result, including the 0 returned on failure, maps to 0 rather than to
     * a day count.
     */
    public static long toDaysFromFormattedDate(String formatDate) {
        long timeMillons = getTimeMillonsFromFormattedString(formatDate);

        return timeMillons > 0 ? toDays(timeMillons) : 0;
    }

    /**
     * A hyphen in the input selects yyyy-MM-dd, otherwise yyyyMMdd, and the result is local
     * midnight of that date. On a ParseException the method returns 0, and the Trace.e report
     * produces no output. A null string throws NullPointerException at contains.
     */
    public static long getTimeMillonsFromFormattedString(String dateString) {

        long longTime = 0l;
        try {

            if (dateString.contains("-")) {
                longTime = getSimpleDateFormat("yyyy-MM-dd").parse(dateString)
                        .getTime();
            } else {
                longTime = getSimpleDateFormat("yyyyMMdd").parse(dateString)
                        .getTime();
            }

        } catch (ParseException e) {
            Trace.e("In toLongFromDateString() has ParseException !"
                    + e.toString());
        }

        return longTime;
    }

    /**
     * Moves the time to 12 o'clock local while keeping minutes, seconds and milliseconds, then
     * floors the UTC milliseconds into whole days. Pinning to noon keeps the count equal to the
     * local calendar date for offsets under 12 hours. At UTC+8, for example, local 00:30 is 16:30
     * UTC on the previous day, but local 12:30 is 04:30 UTC on the same day.
     */
    public static long toDays(long timeMillis) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);

        int hour = 12;
        calendar.set(Calendar.HOUR_OF_DAY, hour);

        long mills = TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis());
        return mills;
    }

    /**
     * Returns UTC midnight of the day number, not local midnight, so it reverses toDays only up to
     * the noon shift.
     */
    public static Long daysToMillis(long days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * clear() zeroes every field first, so the result is local midnight of the given date;
     * monthOfYear is zero-based.
     */
    public static long fromYYYYMMDDToMillionsRresh(int year, int monthOfYear,
                                                   int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        long millis = calendar.getTimeInMillis();

        return millis;
    }


    /**
     * The calendar starts at the current instant, so unlike fromYYYYMMDDToMillionsRresh the result
     * keeps the current hour, minute, second and millisecond on the given date.
     */
    public static long fromYYYYMMDDToMillions(int year, int monthOfYear,
                                              int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        long millis = calendar.getTimeInMillis();

        return millis;
    }

    /**
     * days is a day count as produced by toDays. Differences of 0, 1 and 2 give the today,
     * yesterday and day-before labels. Other differences give the number followed by the
     * days-before suffix, so 5 gives "5" plus that suffix, and a future day gives a negative
     * number.
     */
    public static String parseTimeDescription(long days) {

        String parserResult = "";
        long dasAgo = toDays(System.currentTimeMillis()) - days;

        if (dasAgo == 0) {
            parserResult = ResourceReader.trans(R.string.date_today);
        } else if (dasAgo == 1) {
            parserResult = ResourceReader.trans(R.string.date_yesterday);
        } else if (dasAgo == 2) {
            parserResult = ResourceReader
                    .trans(R.string.date_theday_before_yesterday);
        } else {
            parserResult = dasAgo
                    + ResourceReader.trans(R.string.date_days_before);
        }

        // Overrides whatever the chain above produced, so from 8 days back the result is only a
        // date string; DAYS.toMillis(days) is UTC midnight of that day, formatted in the local
        // zone.
        if (dasAgo > 7) {
            parserResult = toYYMDString(TimeUnit.DAYS.toMillis(days));
        }

        return "" + parserResult;
    }

    /**
     * For differences of 0 to 2 days, the label is followed by the date in parentheses. From 3
     * days back only the date string remains, because the later branch replaces the combined text.
     */
    public static String formatTimeToString(long days) {

        String parserResult = null;
        long dasAgo = toDays(System.currentTimeMillis()) - days;

        if (dasAgo == 0) {
            parserResult = ResourceReader.trans(R.string.date_today);
        } else if (dasAgo == 1) {
            parserResult = ResourceReader.trans(R.string.date_yesterday);
        } else if (dasAgo == 2) {
            parserResult = ResourceReader
                    .trans(R.string.date_theday_before_yesterday);
        }

        parserResult += "(" + toYYMDString(TimeUnit.DAYS.toMillis(days)) + ")";

        if (dasAgo > 2) {
            parserResult = toYYMDString(TimeUnit.DAYS.toMillis(days));
        }

        return "" + parserResult;
    }

    /**
     * time is in milliseconds and is converted to a day count first. Apart from today and
     * yesterday, every day, including future ones, gets the full date from toChineseFormat.
     */
    public static String parseTimeNearDays(long time) {
        long days = toDays(time);
        String parserResult = "";
        long dasAgo = toDays(System.currentTimeMillis()) - days;

        if (dasAgo == 0) {
            parserResult = ResourceReader.trans(R.string.date_today);
        } else if (dasAgo == 1) {
            parserResult = ResourceReader.trans(R.string.date_yesterday);
        } else {
            parserResult = toChineseFormat(time);
        }

        return parserResult;
    }

    /**
     * A time from another calendar year yields year, month and day on separate lines using the
     * resource patterns. Within the current year, today and yesterday get labels and other days
     * get month and day on two lines. The year test comes first, so yesterday in the previous year
     * still gets the three-line date.
     */
    public static String parseTimeYearDaysByYear(long time) {
        String parserResult = "";

        int curYear = TimeUtil.getCurrentYear();

        int latestMesuteYear = TimeUtil.getYearByTimeMillis(time);

        String year = TimeUtil.toYY(time);
        String month = TimeUtil.toMM(time);
        String day = TimeUtil.toDD(time);

        if (curYear != latestMesuteYear) {
            parserResult = year + "\n" + month + "\n" + day;
        } else {
            long days = toDays(time);
            long dasAgo = toDays(System.currentTimeMillis()) - days;

            if (dasAgo == 0) {
                parserResult = ResourceReader.trans(R.string.date_today);
            } else if (dasAgo == 1) {
                parserResult = ResourceReader.trans(R.string.date_yesterday);
            } else {
                parserResult = month + "\n" + day;
            }
        }

        return parserResult;
    }

    /**
     * Works on elapsed time, not calendar dates: days is the number of whole 24-hour periods since
     * timeMills, so something 30 hours ago is labeled yesterday even if it fell two dates back.
     * Within the first period, under 5 minutes is just now, 5 to 59 minutes gives the minute
     * count, and anything longer gives the hour count. A time less than a day in the future has a
     * negative delta that truncates to 0 days and falls under just now.
     */
    public static String parseAccureTimeDescription(long timeMills,
                                                    boolean newline) {
        long delta = System.currentTimeMillis() - timeMills;
        long days = TimeUnit.MILLISECONDS.toDays(delta);
        String result = "";
        if (days == 0) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(delta);
            if (minutes < 5) {
                result = ResourceReader.trans(R.string.date_just_now);
            } else if (minutes < 60) {
                result = minutes
                        + ResourceReader.trans(R.string.date_minutes_before);
            } else {
                long hours = TimeUnit.MILLISECONDS.toHours(delta);
                if (hours < 24) {
                    result = hours
                            + ResourceReader.trans(R.string.date_hours_before);
                } else {
                    result = ResourceReader.trans(R.string.date_today);
                }
            }
        } else if (days == 1) {
            result = ResourceReader.trans(R.string.date_yesterday);
        } else if (days == 2) {
            result = ResourceReader
                    .trans(R.string.date_theday_before_yesterday);
        } else {
            SimpleDateFormat sdf;
            // With newline set, the month and day are split across two lines as "MM-" and "dd".
            // Three or more days back, the output never includes the year.
            if (newline) {
                sdf = new SimpleDateFormat("MM-\ndd");
            } else {
                sdf = new SimpleDateFormat("MM-dd");
            }
            result = sdf.format(new Date(timeMills));
        }
        return result;
    }

    /**
     * Labels times the same way as the two-argument overload does with newline false.
     */
    public static String parseAccureTimeDescription(long timeMills) {
        long delta = System.currentTimeMillis() - timeMills;
        long days = TimeUnit.MILLISECONDS.toDays(delta);
        String result = "";
        if (days == 0) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(delta);
            if (minutes < 5) {
                result = ResourceReader.trans(R.string.date_just_now);
            } else if (minutes < 60) {
                result = minutes
                        + ResourceReader.trans(R.string.date_minutes_before);
            } else {
                long hours = TimeUnit.MILLISECONDS.toHours(delta);
                if (hours < 24) {
                    result = hours
                            + ResourceReader.trans(R.string.date_hours_before);
                } else {
                    result = ResourceReader.trans(R.string.date_today);
                }
            }
        } else if (days == 1) {
            result = ResourceReader.trans(R.string.date_yesterday);
        } else if (days == 2) {
            result = ResourceReader
                    .trans(R.string.date_theday_before_yesterday);
        } else {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("MM-dd");
            result = sdf.format(new Date(timeMills));
        }
        return result;
    }

    /**
     * Measures back from the next local midnight given by getTimesnight rather than from now, so
     * the day windows line up with calendar days. A timestamp at 10:00 today is 14 hours before
     * that boundary and counts as today; 10:00 yesterday is 38 hours back and counts as yesterday.
     * The thresholds 86400000, 172800000 and 259200000 ms are 24, 48 and 72 hours, and anything at
     * or after that midnight gets date_next.
     */
    public static String fromTheCurrentTime(Context context, long timestamp) {
        long systemTime = getTimesnight();
        long timeDifference = systemTime - timestamp;
        if (timeDifference <= 0) {
            return context.getString(R.string.date_next);
        } else {
            if (timeDifference < 86400000) {
                return context.getString(R.string.date_today);
            } else {
                if (timeDifference < 172800000) {
                    return context.getString(R.string.date_yesterday);
                } else {
                    if (timeDifference < 259200000){
                        return context.getString(R.string.date_theday_before_yesterday);
                    }else{
                        // Beyond three days, the timestamp's year is compared with the year of the
                        // next midnight; a match drops the year from the output.
                        if (TimeUtil.toMD(timestamp, "yyyy").equals(
                                TimeUtil.toMD(systemTime, "yyyy"))) {
                            // 当前年份
                            return TimeUtil.toMD(timestamp, "MM-dd");
                        } else {
                            return TimeUtil.toMD(timestamp, "yyyy-MM-dd");
                        }

                    }

                }
            }
        }
    }

    /**
     * @功能 获取当前凌晨
     */
    public static long getTimesnight() {
        // Calendar is lenient by default, so HOUR_OF_DAY 24 rolls over to 00:00 of the following
        // day; with minute, second and millisecond zeroed, the result is the start of tomorrow.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * @param timeMills 时间毫秒数
     * @param monthes   月
     * @功能 获取所选日期之后的凌晨
     */
    public static long getMonthOffset(long timeMills, int monthes) {
        // Calendar.add clamps the day of month when needed, so the 31st plus one month into a
        // 30-day month lands on the 30th. Setting the hour to 24 then moves to the midnight ending
        // that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMills);
        calendar.add(Calendar.MONTH, monthes);
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * time is unboxed, so a null argument throws NullPointerException; both sides go through
     * toDays, so only the local date matters.
     */
    public static boolean isToday(Long time) {
        return toDays(time) == toDays(System.currentTimeMillis());

    }

    public static boolean isSameDay(long birthday, long timeInMillis) {
        return toDays(birthday) == toDays(timeInMillis);
    }

    /**
     * Returns true only when c1 falls on a strictly later local day than c2; the same day gives
     * false.
     */
    public static boolean compateDays(Calendar c1, Calendar c2) {
        return toDays(c1.getTimeInMillis()) > toDays(c2.getTimeInMillis());
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the lookup maps it to index 0 to
     * 6. The weeks array is therefore read with Sunday first and needs at least seven entries. Any
     * other value gives index -1 and an empty string.
     */
    public static String parseWeekDecription(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String weeks[] = ResourceReader.transStringArray(R.array.arr_weeks);

        //1:周日 2:周一 3:周二 4:周三 5:周四 6:周五 7:周六
        Integer[] results = {1, 2, 3, 4, 5, 6, 7};
        List<Integer> resultList = Arrays.asList(results);

        int index = resultList.indexOf(dayOfWeek);

        return (index >= 0 && index < 7) ? weeks[index] : "";
    }

    public static String parseFormmatedDayOfMonth(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Pads to two digits, so the 5th gives "05".
        return String.format("%02d", dayOfMonth);
    }

    /**
     * Lenient arithmetic lets the day go below 1: on the 3rd with day 5 the field becomes -2,
     * which resolves to a date in the previous month. getYearMonthDay then takes that date at
     * 00:00:00.
     */
    public static long getDateBeforeTimeMillis(int day) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);

        return getYearMonthDay(now);
    }

    /**
     * getRawOffset leaves out daylight saving. UTC+8 gives 28800 here and 480 from
     * getMinutesFromGMT.
     */
    public static long getSecondsFromGMT() {
        return TimeUnit.MILLISECONDS.toSeconds(TimeZone
                .getDefault().getRawOffset());
    }

    public static long getMinutesFromGMT() {
        return TimeUnit.MILLISECONDS.toMinutes(TimeZone
                .getDefault().getRawOffset());
    }

    /**
     * 获取这个月的第一天的时间毫秒数
     */
    public static long getFirstDayTime(int year, int month) {
        // month is zero-based, and the time is 00:00:01 on the 1st, one second after midnight.
        Calendar c = CalendarUtil.obtainCalendar(0L);
        c.set(year, month, 1, 0, 0, 1);
        return c.getTimeInMillis();
    }

    /**
     * 获取这个月的最后一天的时间毫秒数
     */
    public static long getLastDayTime(int year, int month) {
        // month is zero-based here, while DateUtil.getMonthDays receives month + 1; its result is
        // used as the last day, set to 23:59:59.
        int day = DateUtil.getMonthDays(year, month + 1);

        Calendar c = CalendarUtil.obtainCalendar(0L);
        c.set(year, month, day, 23, 59, 59);
        return c.getTimeInMillis();
    }


    /**
     * Keeps only the year, month and date of c and sets hour, minute and second to zero on the
     * calendar from CalendarUtil.obtainCalendar.
     */
    public static long getYearMonthDay(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        Calendar mCalendar = CalendarUtil.obtainCalendar(0L);
        mCalendar.set(year, month, day, 0, 0, 0);

        return mCalendar.getTimeInMillis();
    }

    /**
     * Does the same as the Calendar overload, starting from milliseconds read in the default zone.
     */
    public static long getYearMonthDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        Calendar mCalendar = CalendarUtil.obtainCalendar(0L);
        mCalendar.set(year, month, day, 0, 0, 0);

        return mCalendar.getTimeInMillis();
    }


    /**
     * Returns getFirstDayTime for the month containing startDate, which is 00:00:01 on its 1st.
     */
    public static long getYearMonthByStartDate(long startDate) {

        Calendar c = CalendarUtil.obtainCalendar(0L);
        c.setTimeInMillis(startDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        long mFromTime = getFirstDayTime(year, month);

        return mFromTime;

    }

    public final static int getCurrentYear() {

        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    /**
     * The month is zero-based, like Calendar.MONTH.
     */
    public final static int getCurrentMonth() {

        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MONTH);
    }

    public final static int getYearByTimeMillis(long time) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR);
    }

    public final static int getMonthByTimeMillis(long time) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.MONTH);
    }

    /**
     * Approximates months as 30-day blocks of whole days, truncated, so 95 days gives 3.
     */
    public static int millsToMonthes(long timeStamp) {
        return (int) (TimeUnit.MILLISECONDS.toDays(timeStamp) / 30);
    }
}
