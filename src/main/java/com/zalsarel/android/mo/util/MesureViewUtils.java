/*
 * Measures chart label text so a chart can size its axes. Value labels are formatted through
 * ChartDataHandle and padded, and date labels come from ChartXAxisPointData. Each pixel width
 * comes from mesureTextBounds, which wraps Paint.getTextBounds. The max helpers keep a running
 * maximum that starts at zero, so a null or empty input returns 0.
 */
package com.zalsarel.android.mo.util;

import android.graphics.Paint;
import android.graphics.Rect;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.ChartXAxisPointData;

import java.util.ArrayList;

/**
 * 测量默认图相关工具类
 * 
 */
public class MesureViewUtils
{
	/**
	 * 获得数值文字的最大宽度
	 * 
	 * @param datas
	 * @return
	 */
	public static float mesureMaxLenText(DataPoint.DataPointType dataPointType, double[] datas, Paint p)
	{
		float maxLen = 0;
		if (null == datas)
			return maxLen;
		for (double data : datas)
		{
			String dataStr = ChartDataHandle.getLatestMesureValue(dataPointType, data);
			// Invalid text or "0" is measured as "0.0", so a zero label takes the width of a
			// one-decimal number.
			if (!TextUtil.isValidate(dataStr) || dataStr.equals("0"))
				dataStr = "0.0";
			switch (dataPointType)
			{
			case BASAL_METABOLISM:// 基础代谢是整数不用处理
				break;

			default:
				// Appending ".0" makes, for example, "65" measure as "65.0", matching the decimal
				// form of the other values.
				if (!dataStr.contains("."))
				{
					dataStr += ".0";
				}
				break;
			}
			float[] bounds = mesureTextBounds(p, dataStr);
			if (bounds[0] > maxLen)
			{
				maxLen = bounds[0];
			}
		}

		return maxLen;
	}

	/**
	 * 获得x轴日期文字的最大宽度
	 * 
	 * @param xData
	 * @param p
	 * @return
	 */
	public static float mesureMaxWidthText(ArrayList<ChartXAxisPointData> xData, Paint p)
	{
		float maxLen = 0;
		for (ChartXAxisPointData txt : xData)
		{
			float[] bounds = mesureTextBounds(p, txt.getDateString());
			if (bounds[0] > maxLen)
			{
				maxLen = bounds[0];
			}
		}
		return maxLen;
	}

	/**
	 * 获得最长的x轴日期值字符数
	 * 
	 * @param xData
	 * @return
	 */
	public static int getTextMaxLen(ArrayList<ChartXAxisPointData> xData)
	{
		int maxLen = 0;
		for (ChartXAxisPointData txt : xData)
		{
			// Counts characters, not pixels, unlike mesureMaxWidthText.
			if (txt.getDateString().length() > maxLen)
			{
				maxLen = txt.getDateString().length();
			}
		}
		return maxLen;
	}

	/**
	 * 得到文字长宽
	 * 
	 * @return float[0] 是宽，float[1] 是高
	 */
	public static float[] mesureTextBounds(Paint paint, String text)
	{
		if (!TextUtil.isValidate(text))
		{
			// Invalid text is replaced by an empty string, so getTextBounds gets a valid range.
			text = "";
		}

		Rect r = new Rect();
		paint.getTextBounds(text, 0, text.length(), r);
		return new float[]
		{ r.width(), r.height() };
	}
}
