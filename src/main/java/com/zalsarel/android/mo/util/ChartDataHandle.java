/*
 * Turns a ChartDataPoints response into the lists a chart draws: day-by-day value and reference
 * series, X-axis tick labels, and formatted values with their unit strings. The two
 * getChartDataBeforeTime and getChartChartReferenceBeforeTime overloads either walk a window of
 * calendar days, matching stored points by day, or simply sort every point. The getXAxis overloads
 * label ticks as day only, month and day, or full date, depending on whether the year or month has
 * changed from a reference date. The formatting and unit methods read
 * GlobalSettings.isUnitImperial on each call, so a value and its unit stay consistent only when
 * both are fetched under the same setting.
 */
package com.zalsarel.android.mo.util;

import android.content.Context;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.dto.ChartReferenceValues;
import com.zalsarel.android.mo.domain.dto.ChartValuesData;
import com.zalsarel.android.mo.domain.dto.ChartXAxisPointData;
import com.zalsarel.android.mo.domain.dto.rest.ChartDataPoints;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.framework.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * Holds only static helpers and keeps no state between calls, so methods can be called in any
 * order.
 */
public class ChartDataHandle {

    /**
     * Values for the dataType argument; in this class only ONE_WEEK_TYPE changes behaviour, in the
     * value series built by getChartDataBeforeTime.
     */
    public static final int ONE_WEEK_TYPE   = 1;
    public static final int ONE_MONTH_TYPE  = 2;
    public static final int THREE_MONTH_TYPE  = 3;

    public static ArrayList<ChartValuesData> getChartDataBeforeTime(ChartDataPoints mChartDataPoints, int day,
            int dataType) {
        // Callers get null rather than an empty list when there is nothing to plot, so they must
        // null-check before using the result.
        if (mChartDataPoints == null || !CollectionUtil.isValidate(mChartDataPoints.getValues())) {
            return null;
        } else {
            ArrayList<ChartValuesData> datas = new ArrayList<ChartValuesData>();
            long yearMonthDayTime = 0L;
            ChartValuesData mChartValuesData = null;
            ChartValuesData addChartData = null;
            boolean isExistEnableData = false;
            // Builds one slot per calendar day, oldest first, covering day+1 days including today;
            // for example, day=6 gives slots for 6, 5, 4, 3, 2, 1 and 0 days back.
            for (int i = 0; i <= day; i++) {
                yearMonthDayTime = TimeUtil.getDateBeforeTimeMillis(day - i);
                // A slot takes the first stored point whose date falls on that day; later points
                // for the same day are ignored.
                mChartValuesData = getChartDataBean(mChartDataPoints.getValues(), yearMonthDayTime);
                if (mChartValuesData != null) {// 如果存在理想数据
                    isExistEnableData = true;
                    datas.add(mChartValuesData);
                } else {
                    addChartData = new ChartValuesData();
                    // Only the last slot (today) of a week chart gets special handling; a missing
                    // day anywhere else, or in a longer chart, becomes a zero placeholder.
                    if (dataType == ONE_WEEK_TYPE && i == day) {
                        // 当前天没有数据时，若之前有数据则添加虚线数据
                        if (isExistEnableData) {
                            // The filler for today repeats the latest reading, marked as not
                            // measured and dated today. If no earlier day in the window had data,
                            // nothing is added at all, so the list holds day entries instead of
                            // day+1.
                            addChartData.setMesure(false);
                            addChartData.setValue(mChartDataPoints.getLatest().getValue());
                            addChartData.setStatus(mChartDataPoints.getLatest().getStatus());
                            addChartData.setDate(yearMonthDayTime);
                            datas.add(addChartData);
                        }
                    } else {
                        // Placeholder with value 0 and no date; getEnablePointCount skips it
                        // because only values above 0 are counted.
                        addChartData.setValue(0);
                        datas.add(addChartData);
                    }
                }
            }
            return datas;
        }
    }

    /**
     * Returns every stored point in the order given by ChartValuesData's compareTo. Because a
     * TreeSet keeps one element per compare result, points that compare as equal collapse into a
     * single entry.
     */
    public static ArrayList<ChartValuesData> getChartDataBeforeTime(ChartDataPoints mChartDataPoints) {
        if (mChartDataPoints == null || !CollectionUtil.isValidate(mChartDataPoints.getValues())) {
            return null;
        } else {
            ArrayList<ChartValuesData> datas = new ArrayList<ChartValuesData>();
            TreeSet<ChartValuesData> sorted = new TreeSet<ChartValuesData>();
            sorted.addAll(mChartDataPoints.getValues());
            datas.addAll(sorted);
            return datas;
        }
    }

    public static ArrayList<ChartReferenceValues> getChartChartReferenceBeforeTime(ChartDataPoints mChartDataPoints,
            int day,
            int dataType) {
        if (mChartDataPoints == null || !CollectionUtil.isValidate(mChartDataPoints.getReferences())) {
            return null;
        } else {
            ArrayList<ChartReferenceValues> datas = new ArrayList<ChartReferenceValues>();
            long yearMonthDayTime = 0L;
            ChartReferenceValues mChartReferenceValues = null;
            ChartReferenceValues addChartData = null;
            for (int i = 0; i <= day; i++) {
                yearMonthDayTime = TimeUtil.getDateBeforeTimeMillis(day - i);
                // Only the first reference series is read; any further series in getReferences are
                // not used.
                mChartReferenceValues = getChartReferenceDataBean(mChartDataPoints.getReferences().get(0).getValues(),
                        yearMonthDayTime);
                if (mChartReferenceValues != null) {// 如果存在理想数据
                    datas.add(mChartReferenceValues);
                }
                else{
                    // A missing day becomes an average of 0 on every kind of chart. Unlike the
                    // value series, there is no special handling for today on week charts.
                    addChartData = new ChartReferenceValues();
                    addChartData.setAverage(0);
                    datas.add(addChartData);
                }
            }
            return datas;
        }
    }

    public static ArrayList<ChartReferenceValues> getChartChartReferenceBeforeTime(ChartDataPoints mChartDataPoints) {
        if (mChartDataPoints == null || !CollectionUtil.isValidate(mChartDataPoints.getReferences())) {
            return null;
        } else {
            ArrayList<ChartReferenceValues> datas = new ArrayList<ChartReferenceValues>();
            TreeSet<ChartReferenceValues> sorted = new TreeSet<ChartReferenceValues>();
            // Same sort-and-collapse as the value overload, applied to the first reference series
            // only.
            sorted.addAll(mChartDataPoints.getReferences().get(0).getValues());
            datas.addAll(sorted);
            return datas;
        }
    }

    private static ChartValuesData getChartDataBean(ArrayList<ChartValuesData> allChartData, long yearMonthDayTime) {
        ChartValuesData bean = null;
        if (allChartData == null || allChartData.size() == 0) {
            return bean;
        } else {
            for (ChartValuesData mChartValuesData : allChartData) {
                // Matching compares the slot's day value with getYearMonthDay of the point's full
                // timestamp, so any time of day on that date matches.
                if (yearMonthDayTime == TimeUtil.getYearMonthDay(mChartValuesData.getDate())) {
                    bean = mChartValuesData;
                    break;
                }
            }
        }
        return bean;
    }

    private static ChartReferenceValues getChartReferenceDataBean(ArrayList<ChartReferenceValues> allChartData,
            long yearMonthDayTime) {
        ChartReferenceValues bean = null;
        if (allChartData == null || allChartData.size() == 0) {
            return bean;
        } else {
            for (ChartReferenceValues mChartValuesData : allChartData) {
                if (yearMonthDayTime == TimeUtil.getYearMonthDay(mChartValuesData.getDate())) {
                    bean = mChartValuesData;
                    break;
                }
            }
        }
        return bean;
    }

    public static String getLatestMesureValue(DataPointType dataPointType, double value) {
        // Delegates with isOriginalBabyWeight false, so a metric fetal value is scaled to kg above
        // 1000.
        return getLatestMesureValue(dataPointType, value, false);
    }

    public static String getLatestMesureValue(DataPointType dataPointType, double value, boolean isOriginalBabyWeight) {
        String latest = null;
        // With no type there is no scaling, and the value is formatted as is.
        if (dataPointType == null) {
            latest = TextUtil.getDoubleFormat(value, false);
        } else {
            switch (dataPointType) {
                case WEIGHT:// 体重（千克/磅）
                    // Weight-like types pass the stored value through UnitConverter first, then
                    // divide by 1000, so the result follows the current unit setting.
                    latest = TextUtil.getDoubleFormat(UnitConverter.getConvertedWeight(value)/1000, false);
                    break;
                case BMI:// 体质指数
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                case BFP:// 肥胖率（%）
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                case BODY_MUSCLE:// 肌肉（千克/磅）
                    latest = TextUtil.getDoubleFormat(UnitConverter.getConvertedWeight(value)/1000, false);
                    break;
                case BODY_WATER:// 水分（%）
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                case BODY_BONE:// 骨密度（千克/磅）
                    latest = TextUtil.getDoubleFormat(UnitConverter.getConvertedWeight(value)/1000, false);
                    break;
                case BASAL_METABOLISM:// 代谢率（千卡）
                    // Uses the digit-count overload with 0, so metabolism is shown without
                    // decimals.
                    latest = TextUtil.getDoubleFormat(value, 0);
                    break;
                case FETAL_DELTA:// 胎儿体重（克/千克/磅）
                    // Fetal values go through the unit-aware baby weight formatter, which picks
                    // the scale and number of decimals.
                    latest = getBabyWeightByUnitConfig(value, isOriginalBabyWeight);
                    break;
                case GROWTH_PERCENTAGE:// 增长比重（%）
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                default:
                    // Any other type, including FETAL_WEIGHT, yields an empty string rather than
                    // null.
                    latest = "";
            }
        }
        return latest;
    }

    /**
     * Same cases as getLatestMesureValue but without UnitConverter, so weight-like values are only
     * divided by 1000 whatever the unit setting.
     */
    public static String getMesureValueByType(DataPointType dataPointType, double value) {

        String latest = null;
        if (dataPointType == null) {
            latest = TextUtil.getDoubleFormat(value, false);
        } else {
            switch (dataPointType) {
                case WEIGHT:// 体重（千克/磅）
                    latest = TextUtil.getDoubleFormat(value/1000, false);
                    break;
                case BMI:// 体质指数
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                case BFP:// 肥胖率（%）
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                case BODY_MUSCLE:// 肌肉（千克/磅）
                    latest = TextUtil.getDoubleFormat(value/1000, false);
                    break;
                case BODY_WATER:// 水分（%）
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                case BODY_BONE:// 骨密度（千克/磅）
                    latest = TextUtil.getDoubleFormat(value/1000, false);
                    break;
                case BASAL_METABOLISM:// 代谢率（千卡）
                    // Rounds half up with Math.round, so 1534.6 becomes "1535" and 1534.4 becomes
                    // "1534".
                    latest = String.valueOf(Math.round(value));
                    break;
                case FETAL_DELTA:// 胎儿体重（克/千克）
                    // Applies the metric g/kg switch even when imperial units are set.
                    latest = getBabyWeight(value);
                    break;
                case GROWTH_PERCENTAGE:// 增长比重（%）
                    latest = TextUtil.getDoubleFormat(value, false);
                    break;
                default:
                    latest = "";
            }
        }
        return latest;
    }

    public static String getBabyWeightByUnitConfig(double value) {
        return getBabyWeightByUnitConfig(value, false);
    }

    public static String getBabyWeightByUnitConfig(double value, boolean isOriginalBabyWeight) {
        String latest = null;
        // In imperial mode the isOriginalBabyWeight flag is ignored; the converted value divided
        // by 1000 always gets 2 decimals.
        if (GlobalSettings.isUnitImperial()) {
            latest = TextUtil.getDoubleFormat(UnitConverter.getConvertedWeight(value)/1000, 2);
        } else {
            if (isOriginalBabyWeight) {
                // The original metric value is kept unscaled with 1 decimal, so 3250 stays at the
                // 3250 scale instead of becoming 3.25.
                latest = TextUtil.getDoubleFormat(value, 1);
            } else {
                latest = getBabyWeight(value);
            }
        }
        return latest;
    }

    /**
     * Resolves each type's unit through Android string resources; weight-like types switch between
     * lb and kg with the current setting.
     */
    public static String getUnitByDataPointType(Context context, DataPointType dataPointType) {
        String unit = null;
        if (dataPointType == null) {
            unit = "";
        } else {
            switch (dataPointType) {
                case WEIGHT:// 体重（千克/磅）
                    if (GlobalSettings.isUnitImperial()) {
                        unit = context.getResources().getString(R.string.unit_lb);
                    } else {
                        unit = context.getResources().getString(R.string.unit_kg);
                    }
                    break;
                case BMI:// 体质指数
                    unit = "";
                    break;
                case BFP:// 肥胖率（%）
                    unit = context.getResources().getString(R.string.unit_percent);
                    break;
                case BODY_MUSCLE:// 肌肉（千克/磅）
                    if (GlobalSettings.isUnitImperial()) {
                        unit = context.getResources().getString(R.string.unit_lb);
                    } else {
                        unit = context.getResources().getString(R.string.unit_kg);
                    }
                    break;
                case BODY_WATER:// 水分（%）
                    unit = context.getResources().getString(R.string.unit_percent);
                    break;
                case BODY_BONE:// 骨密度（千克/磅）
                    if (GlobalSettings.isUnitImperial()) {
                        unit = context.getResources().getString(R.string.unit_lb);
                    } else {
                        unit = context.getResources().getString(R.string.unit_kg);
                    }
                    break;
                case BASAL_METABOLISM:// 代谢率（千卡）
                    unit = context.getResources().getString(R.string.unit_kcal);
                    break;
                case GROWTH_PERCENTAGE:// 增长比重（%）
                    unit = context.getResources().getString(R.string.unit_percent);
                    break;
                default:
                    // FETAL_DELTA also lands here and gets no unit; getBabyWeightUnit supplies
                    // that unit instead.
                    unit = "";
            }
        }
        return unit;
    }

    /**
     * Computes the tick count as sumDays divided by equallyDays, rounded up; equallyDays must be
     * non-zero or the modulo throws ArithmeticException. For example, equallyDays=7 and sumDays=30
     * give count 5, with ticks 28, 21, 14, 7 and 0 days back.
     */
    public static ArrayList<ChartXAxisPointData> getXAxis(int equallyDays, int sumDays) {
        ArrayList<ChartXAxisPointData> dateAxis = new ArrayList<ChartXAxisPointData>();
        int count = 0;
        if (sumDays % equallyDays == 0) {// 刚好除尽
            count = sumDays / equallyDays;
        } else {
            count = sumDays / equallyDays + 1;
        }

        long date = 0L;
        // The tracked year and month start from the window start, sumDays days back, so the first
        // tick gets a longer label only if it lies in a different month or year than that start.
        int year = TimeUtil.getYearByTimeMillis(TimeUtil.getDateBeforeTimeMillis(sumDays));
        int curYear = year;
        int month = TimeUtil.getMonthByTimeMillis(TimeUtil.getDateBeforeTimeMillis(sumDays));
        int curMonth = month;
        // Ticks are added oldest first and always end on today (i=0). When sumDays divides evenly,
        // as with 7 and 28, the oldest tick is 21 days back, not 28.
        for (int i = count - 1; i >= 0; i--) {
            // Clamps a tick that would fall before the window start to the window start itself.
            if (sumDays - i * equallyDays < 0) {
                date = TimeUtil.getDateBeforeTimeMillis(sumDays);
            } else {
                date = TimeUtil.getDateBeforeTimeMillis(i * equallyDays);
            }
            year = TimeUtil.getYearByTimeMillis(date);
            month = TimeUtil.getMonthByTimeMillis(date);
            ChartXAxisPointData mChartXAxisPointData = new ChartXAxisPointData();
            mChartXAxisPointData.setDate(date);
            // Only the first tick in a new year gets a full date and the first in a new month gets
            // month and day; the rest show just the day.
            if (curYear != year) {
                curYear = year;
                mChartXAxisPointData.setDateString(TimeUtil.toMD(date, "yyyy.MM.dd"));
                dateAxis.add(mChartXAxisPointData);
            } else if (curMonth != month) {
                curMonth = month;
                mChartXAxisPointData.setDateString(TimeUtil.toMD(date, "MM.dd"));
                dateAxis.add(mChartXAxisPointData);
            } else {
                mChartXAxisPointData.setDateString(TimeUtil.todd(date));
                dateAxis.add(mChartXAxisPointData);
            }
        }
        return dateAxis;
    }

    public static ArrayList<ChartXAxisPointData> getXAxis(ChartDataPoints mChartDataPoints) {
        ArrayList<ChartXAxisPointData> dateAxis = new ArrayList<ChartXAxisPointData>();
        int curYear = TimeUtil.getCurrentYear();
        int curMonth = TimeUtil.getCurrentMonth();
        // With no values the axis still gets one tick for now, so the chart always has a label.
        if (mChartDataPoints == null || !CollectionUtil.isValidate(mChartDataPoints.getValues())) {
            // 一个点都没有的时候显示当天
            dateAxis.add(createChartXAxisPointData(curYear, curMonth, curYear, curMonth, System.currentTimeMillis()));
            return dateAxis;
        } else {
            TreeSet<ChartValuesData> sort = new TreeSet<ChartValuesData>();
            sort.addAll(mChartDataPoints.getValues());
            ArrayList<ChartValuesData> data = new ArrayList<ChartValuesData>();
            data.addAll(sort);
            // Walks the sorted points from last to first and keeps only the two ends, so the axis
            // holds the last point, then the first. A single point passes both tests in one pass
            // and is added once.
            for (int i = data.size() - 1; i >= 0; i--) {
                ChartValuesData mChartValuesData = data.get(i);
                long date = mChartValuesData.getDate();
                int year = TimeUtil.getYearByTimeMillis(date);
                int month = TimeUtil.getMonthByTimeMillis(date);
                if (i == 0 || i == data.size() - 1) {// 显示首尾
                    // Labels here are compared with today's year and month, not with the other
                    // tick.
                    dateAxis.add(createChartXAxisPointData(curYear, curMonth, year, month, date));
                }
            }
        }
        return dateAxis;
    }

    /**
     * Stateless labelling: the passed reference year and month decide whether the full date, month
     * and day, or day alone is shown.
     */
    private static ChartXAxisPointData createChartXAxisPointData(int curYear, int curMonth, int year, int month,
            long date) {
        ChartXAxisPointData mChartXAxisPointData = new ChartXAxisPointData();
        mChartXAxisPointData.setDate(date);
        if (curYear != year) {
            mChartXAxisPointData.setDateString(TimeUtil.toMD(date, "yyyy.MM.dd"));
        } else if (curMonth != month) {
            mChartXAxisPointData.setDateString(TimeUtil.toMD(date, "MM.dd"));
        } else {
            mChartXAxisPointData.setDateString(TimeUtil.todd(date));
        }
        return mChartXAxisPointData;
    }

    public static int getEnablePointCount(ArrayList<ChartValuesData> chartData) {
        int count = 0;

        if (!CollectionUtil.isValidate(chartData)) {
            return count;
        }
        for (ChartValuesData bean : chartData) {
            // Only strictly positive values count, so zero placeholders and any negative values
            // are excluded.
            if (bean.getValue() > 0) {
                count++;
            }
        }
        return count;
    }

    private static String getBabyWeight(double value) {
        // The threshold is strictly above 1000: 3250 becomes 3.25 with 2 decimals, while 1000
        // stays 1000 with 1 decimal. This matches the kg/g switch in getBabyWeightUnit.
        return TextUtil.getDoubleFormat(value > 1000 ? value / 1000 : value, value > 1000 ? 2 : 1);
    }

    public static String getBabyWeightUnit(double value) {
        return getBabyWeightUnit(value, false);
    }

    public static String getBabyWeightUnit(double value, boolean enableUnitG) {
        // Reads the lb string from the application object, so no Context is needed. In metric mode
        // enableUnitG forces "g"; otherwise it is "kg" only above 1000, the same threshold as
        // getBabyWeight.
        return GlobalSettings.isUnitImperial() ? MoApplication.getApplication().getString(R.string.unit_lb)
                : enableUnitG ? "g" : value > 1000 ? "kg" : "g";
    }

    /**
     * 各种指数情况
     *
     * @param context
     * @param type
     */
    public static ArrayList<String> getHealthState(Context context, DataPointType type) {
        // Delegates with isGlobal false, so the full BFP list is kept.
        return getHealthState(context, type, false);
    }

    public static ArrayList<String> getHealthState(Context context, DataPointType type, boolean isGlobal) {
        ArrayList<String> state = new ArrayList<String>();
        // Switching on an enum throws NullPointerException for a null type, unlike the formatting
        // methods, which handle null.
        switch (type) {
            case BMI:
                // 体质测试指标
                state.addAll(Arrays.asList(context.getResources().getStringArray(R.array.bmi_state)));
                break;
            case BFP:
                // 脂肪率分析指标
                state.addAll(Arrays.asList(context.getResources().getStringArray(R.array.bfp_state)));
                if (isGlobal) {
                    // Removes the second entry of the BFP list; this relies on that resource array
                    // having at least two items, or remove throws IndexOutOfBoundsException.
                    state.remove(1);
                }
                break;
            case BODY_MUSCLE:
                // 肌肉分析指标
                state.addAll(Arrays.asList(context.getResources().getStringArray(R.array.muscle_state)));
                break;
            case BODY_WATER:
                // 水份分析指标
                state.addAll(Arrays.asList(context.getResources().getStringArray(R.array.water_state)));
                break;
            case BODY_BONE:
                // 骨密度分析指标
                state.addAll(Arrays.asList(context.getResources().getStringArray(R.array.bone_state)));
                break;
            case BASAL_METABOLISM:
                // 代谢率分析指标
                state.addAll(Arrays.asList(context.getResources().getStringArray(R.array.metabolism_state)));
                break;
            // This method lists FETAL_WEIGHT states, while the formatters handle FETAL_DELTA.
            // Types without a case, such as WEIGHT, get an empty list.
            case FETAL_WEIGHT:
                state.addAll(Arrays.asList(context.getResources().getStringArray(R.array.fetal_state)));
                break;
            default:
                break;
        }
        return state;
    }

}
