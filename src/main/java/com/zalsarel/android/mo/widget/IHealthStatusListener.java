package com.zalsarel.android.mo.widget;

import com.zalsarel.android.mo.domain.common.DataPoint;

import java.util.ArrayList;

/**
 * 设置显示状态监听器
 * 
 */
public interface IHealthStatusListener {
	/**
	 * 设置状态view显示文字规则
	 * 
	 * @param dataPointType
	 *            数据类型
	 * @param statusBounds
	 *            设置状态边界值(适用于一个参数)
	 * @param statusTipsData
	 *            状态提示文字
	 */
	public void setStatus(DataPoint.DataPointType dataPointType, ArrayList<Double> statusBounds, ArrayList<String> statusTipsData);

	/**
	 * 设置根据正常、异常边界值区间
	 * 
	 * @param bounds
	 */
	public void setBounds(DataPoint.DataPointType dataPointType, ArrayList<Double> bounds, boolean isAscending);

	/**
	 * 设置根据正常、异常边界值区间的可见状态
	 * 
	 * @param visiable
	 */
	public void setBoundsVisiable(boolean visiable);

	/**
	 * 设置划线进度条进度
	 * 
	 * @param progress
	 */
	public void setProgress(double progress);

	/**
	 * 设置划分进度条进度（正常界线）
	 * 
	 * @param param
	 */
	public void setCrossLineOfProgress(DataPoint.DataPointType dataPointType, ArrayList<Double> param, boolean ascending);

	/**
	 * 划线进度条进度观察者
	 * 
	 * @param progressListener
	 */
	public void setProgressListener(NewProgressBar.ProgressListener progressListener);

	/**
	 * 设置进度局条最大显示进度
	 * 
	 * @param max
	 */
	public void setValueMaxProgress(boolean isMax,double max,float rate,String unit);

	/**
	 * 设置测量值文本内容
	 * 
	 * @param text
	 * @param numTextSize
	 * @param unitTextSize
	 */
	public void setValueText(String text, int numTextSize, int unitTextSize);

	/**
	 * 设置文本单位
	 * 
	 * @param unit
	 */
	public void setUnit(String unit);

	/**
	 * 设置进度颜色
	 * 
	 * @param color
	 */
	public void setProgressColor(int color);

}
