// Stand-in for Google Fit's DataPoint: one reading, with a time (or interval) and a value per field.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
	private final DataSource mSource;
	private final Value[] mValues;
	private long mStartNanos;
	private long mEndNanos;

	DataPoint(DataSource source) {
		mSource = source;
		mValues = new Value[source.getDataType().getFields().size()];
		for (int i = 0; i < mValues.length; i++) {
			mValues[i] = new Value();
		}
	}

	/** An instant: start and end are both the timestamp. */
	public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
		mStartNanos = mEndNanos = unit.toNanos(timestamp);
		return this;
	}

	public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
		mStartNanos = unit.toNanos(startTime);
		mEndNanos = unit.toNanos(endTime);
		return this;
	}

	/** Sets the fields in the order the data type declares them. */
	public DataPoint setFloatValues(float... values) {
		if (values.length != mValues.length) {
			throw new IllegalArgumentException(getDataType().getName() + " has " + mValues.length + " fields");
		}
		for (int i = 0; i < values.length; i++) {
			mValues[i].setFloat(values[i]);
		}
		return this;
	}

	public Value getValue(Field field) {
		List<Field> fields = getDataType().getFields();
		int index = fields.indexOf(field);
		if (index < 0) {
			throw new IllegalArgumentException(field + " is not a field of " + getDataType().getName());
		}
		return mValues[index];
	}

	public DataType getDataType() {
		return mSource.getDataType();
	}

	public long getStartTime(TimeUnit unit) {
		return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
	}

	public long getEndTime(TimeUnit unit) {
		return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
	}
}
