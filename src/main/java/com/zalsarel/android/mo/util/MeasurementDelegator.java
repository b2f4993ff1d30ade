/*
 * Turns one scale reading into data points bound to a given entity. The caller gets a new list,
 * and each point shares the reading's timestamp.
 */
package com.zalsarel.android.mo.util;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 测量数据到特定实体的分配代理类
 */
public class MeasurementDelegator
{
	/**
	 * 按照体重计的测量数据分派方式将一次测量的数据分配给一个实体
	 * 
	 * @param enttiy
	 *            要注入新增的记录的实体
	 */
	public static final List<DataPoint> obtainFromScaleDataEntityWithTarget(Entity enttiy,
			long whenTakenInUtcInMills, double measurementData)
	{
		List<DataPoint> dataPoints = new ArrayList<DataPoint>();

		// 生产默认数据点供测量项后续逻辑处理
		dataPoints.add(new DataPoint( //
				enttiy, //
				DataPoint.DataPointType.WEIGHT, //
				whenTakenInUtcInMills, //
				measurementData));

		// The IMPEDANCE50K point carries the same measured value as the weight point, so both
		// types start from one reading.
		dataPoints.add(new DataPoint( //
				enttiy, //
				DataPoint.DataPointType.IMPEDANCE50K, //
				whenTakenInUtcInMills, //
				measurementData));

		return dataPoints;
	}
}
