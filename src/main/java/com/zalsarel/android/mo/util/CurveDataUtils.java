/*
 * Computes chart geometry: it maps values to pixel positions, finds the non-zero minimum and
 * maximum, counts positive points, and picks five evenly spaced Y-axis labels. getAxisYValue
 * combines the mean, the standard deviation from getStandardDevition, and a step size chosen by
 * value range. All methods are static and keep no state.
 */
package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.ChartReferenceValues;
import com.zalsarel.android.mo.domain.dto.ChartValuesData;

import java.util.ArrayList;

public class CurveDataUtils
{
     //其中largeValue、smallValue、viewHeight、dataValue 是要传的参数
    public static double getRelativeValue(double largeValue,double smallValue,int viewHeight,double dataValue,int TOP,int Bottom){

        // Equal bounds would divide by zero. Lowering smallValue by 1 makes the range 1, so a
        // value equal to largeValue lands at the top.
        if(largeValue - smallValue == 0){
            smallValue -= 1;
        }

        // Example: large 100, small 0, height 200, TOP 20, Bottom 20 and value 50 give scale 0.5,
        // then 20 + 160 × 0.5 = 100, reversed to 100. Value 100 gives 180, reversed to 20, which
        // is the top padding. The reversal is needed because screen Y grows downward.
        double scale = (dataValue - smallValue)/(largeValue - smallValue);

        double originVerticalHeight = TOP + (viewHeight - TOP - Bottom) * scale;
        double reversedHeight = viewHeight - originVerticalHeight;
        return reversedHeight;
    }
	public static double getHorizontalMappingValue(int viewWidth, int equallyAccount,
			int newBornLast,int leftpadding,int righpadding)
    {
        // Integer division drops the remainder. For width 300, pads 10 and 10, and 7 parts, 280 /
        // 7 = 40, so index 3 maps to 130. An equallyAccount of 0 throws ArithmeticException.
        int mappingValue = leftpadding + ((viewWidth - leftpadding - righpadding) / equallyAccount) * newBornLast;
        return mappingValue;
    }

    /**获取曲线有效值中的最大值和最小值*/
    public static double[] getCalculateValue(ArrayList<ChartValuesData> values)
	{
		int size = values.size();
		double[] minMax = new double[2];
		// 最大值初始为0，最小值初始为Integer.MAX_VALUE
		double maxValue = 0;
		double minValue = Integer.MAX_VALUE;
		for (int i = 0; i < size; i++)
		{
			// Zero marks a missing point and is skipped. Because maxValue starts at 0, the
			// returned maximum (index 0) is never below 0, and an empty or all-zero list returns
			// {0, 0}.
			if(values.get(i).getValue() != 0){
				if (values.get(i).getValue() > maxValue) {
					maxValue = values.get(i).getValue();
				}
				if (values.get(i).getValue() < minValue) {
					minValue = values.get(i).getValue();
				}
			}
		}
        if(minValue == Integer.MAX_VALUE){
            minValue = 0;
        }
		minMax[0] = maxValue;
		minMax[1] = minValue;

		return minMax;
	}
    public static int getRealDataCount(ArrayList<ChartValuesData> values){
        int realDataCount = 0;
        if(CollectionUtil.isValidate(values)){
            for(int i = 0; i < values.size(); i ++){
                // Counts only values above 0, so negative values count as missing here, although
                // getCalculateValue includes them.
                if(values.get(i).getValue() > 0){
                    realDataCount ++;
                }
            }
        }
        return realDataCount;
    }
    /**获取数组中非零值的最大值和最小值*/
    public static double[] getCalculateValue(double[] values)
    {
        int size = 0;
        // A null array returns {0, 0} instead of throwing.
        if(values != null){
            size = values.length;
        }else{
            return new double[]{0.0,0.0};
        }

        double[] minMax = new double[2];
        // 最大值初始为0，最小值初始为Integer.MAX_VALUE
        double maxValue = 0;
        double minValue = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++)
        {
            if(values[i] != 0){
                if (values[i] > maxValue) {
                    maxValue = values[i];
                }
                if (values[i]< minValue) {
                    minValue = values[i];
                }
            }
        }
        if(minValue == Integer.MAX_VALUE){
            minValue = 0;
        }
        minMax[0] = maxValue;
        minMax[1] = minValue;

        return minMax;
    }

    /**获取参考值平均值中的最大值和最小值*/
    public static double[] getReferenceCalculateValue(ArrayList<ChartReferenceValues> values)
    {
        int size = values.size();
        double[] minMax = new double[2];
        // 最大值初始为0，最小值初始为Integer.MAX_VALUE
        double maxValue = 0;
        double minValue = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++)
        {
            // The same scan as above, but over each reference's average.
            if(values.get(i).getAverage() != 0){
                if (values.get(i).getAverage() > maxValue) {
                    maxValue = values.get(i).getAverage();
                }
                if (values.get(i).getAverage() < minValue) {
                    minValue = values.get(i).getAverage();
                }
            }
        }
        if(minValue == Integer.MAX_VALUE){
            minValue = 0;
        }
        minMax[0] = maxValue;
        minMax[1] = minValue;

        return minMax;
    }

    public static double[] getAxisYValue(DataPoint.DataPointType dataPointType,ArrayList<ChartValuesData> values){
        if(CollectionUtil.isValidate(values)){
            double[] ds = new double[5];
            double verticalMidData = 0.0; //竖直方向的中间值
            double average = 0.0;
            double allValues = 0.0;
            double minValue = Integer.MAX_VALUE;
            double maxValue = 0.0;
            int realCount = 0;
            for(int i = 0; i < values.size(); i ++){
                // Only values that are measured and non-zero feed the sum, count, minimum and
                // maximum.
                if(values.get(i).getValue() != 0 && values.get(i).isMesure()){
                    allValues += values.get(i).getValue();
                    realCount ++;
                    if(values.get(i).getValue() > maxValue){
                        maxValue = values.get(i).getValue();
                    }
                    if(values.get(i).getValue() < minValue){
                        minValue = values.get(i).getValue();
                    }
                }
            }
            if(minValue == Integer.MAX_VALUE){
                minValue = 0;
            }
            float spaceDefaultValue = 0.5f;
            // The step grows with magnitude. A range that crosses a bucket boundary, such as 200
            // to 400, falls through to 500, and BODY_BONE always uses 500.
            if (minValue >= 0 && maxValue < 300) {
                spaceDefaultValue = 0.5f;
            } else if (minValue >= 300 && maxValue < 1000) {
                spaceDefaultValue = 5.0f;
            } else if (minValue >= 1000 && maxValue < 10000) {
                spaceDefaultValue = 50.0f;
            } else {
                spaceDefaultValue = 500.0f;
            }
            if(dataPointType == DataPoint.DataPointType.BODY_BONE){
                spaceDefaultValue = 500.0f;
            }
            average = allValues / realCount;
            // The middle label is the mean rounded to the nearest step: a mean of 62.3 with step
            // 0.5 gives 62.5.
            verticalMidData = java.lang.Math.round(average / spaceDefaultValue) * spaceDefaultValue;
            double standardDevation = getStandardDevition(realCount,average,values); //标准差
                double maxMinusMinValue = 0.0;
                // A single value has zero deviation, so four steps are used as the span to keep
                // the axis open.
                if(realCount == 1){
                    maxMinusMinValue = standardDevation + spaceDefaultValue * 4; //当只有一个数值的时候
                }else{
                    maxMinusMinValue = maxValue - minValue + standardDevation;
                }

            // The span is rounded up to a multiple of four steps so that each gap is a whole
            // number of steps. Example: 60, 62, 64 give step 0.5, mean 62, deviation about 1.63,
            // span 5.63, spaceData 2, rounded span 6, gap 1.5, and labels 59, 60.5, 62, 63.5, 65.
            int spaceData = (int) (spaceDefaultValue * 4); //四个空格的differ值
                if((maxMinusMinValue % spaceData) == 0){
                    maxMinusMinValue = (((int)(maxMinusMinValue / spaceData)) * spaceData);
                }else{
                    maxMinusMinValue = (((int)((maxMinusMinValue / spaceData ) + 1))) * spaceData;
                }
            double averageDiffer = maxMinusMinValue / 4; //平均分成四份的差值
            ds[0] = verticalMidData - averageDiffer * 2;
            ds[1] = verticalMidData - averageDiffer;
            ds[2] = verticalMidData;
            ds[3] = verticalMidData + averageDiffer;
            ds[4] = verticalMidData + averageDiffer * 2;
            return ds;
        }else{
            // Null or empty input gives five zero labels.
            double[] ds = new double[5];
            ds[0] = 0.0;
            ds[1] = 0.0;
            ds[2] = 0.0;
            ds[3] = 0.0;
            ds[4] = 0.0;
            return ds;
        }
    }

    /**
     * 获取标准偏差
     */
    public static double getStandardDevition(int teamNum,double average,ArrayList<ChartValuesData> values){
        // Population deviation: it divides by teamNum, the count supplied by the caller, not count
        // minus one. Only measured values above 0 contribute.
        double allValue = 0.0;
        for(int i = 0; i < values.size(); i ++){
            if(values.get(i).getValue() > 0 && values.get(i).isMesure()){
                allValue += ((values.get(i).getValue() - average) * (values.get(i).getValue() - average));
            }
        }
        return Math.sqrt(allValue / (double)teamNum);
    }
}
