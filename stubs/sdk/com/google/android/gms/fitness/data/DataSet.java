// Stand-in for Google Fit's DataSet: the points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * add checks only the data type name; Google Fit's DataSet requires a matching data source.
 */
public final class DataSet {
	private final DataSource mSource;
	private final List<DataPoint> mPoints = new ArrayList<DataPoint>();

	private DataSet(DataSource source) {
		mSource = source;
	}

	public static DataSet create(DataSource source) {
		return new DataSet(source);
	}

	public DataPoint createDataPoint() {
		return new DataPoint(mSource);
	}

	public void add(DataPoint point) {
		if (!point.getDataType().getName().equals(getDataType().getName())) {
			throw new IllegalArgumentException("point of " + point.getDataType().getName() + " in " + getDataType().getName());
		}
		mPoints.add(point);
	}

	public DataType getDataType() {
		return mSource.getDataType();
	}

	public List<DataPoint> getDataPoints() {
		return Collections.unmodifiableList(mPoints);
	}
}
