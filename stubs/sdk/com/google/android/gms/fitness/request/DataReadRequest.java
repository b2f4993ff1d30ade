// Stand-in for Google Fit's DataReadRequest: the data types and time range to read from history.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
	private final List<DataType> mDataTypes;
	private final long mStartNanos;
	private final long mEndNanos;

	private DataReadRequest(Builder builder) {
		mDataTypes = Collections.unmodifiableList(new ArrayList<DataType>(builder.mDataTypes));
		mStartNanos = builder.mStartNanos;
		mEndNanos = builder.mEndNanos;
	}

	public List<DataType> getDataTypes() {
		return mDataTypes;
	}

	public long getStartTime(TimeUnit unit) {
		return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
	}

	public long getEndTime(TimeUnit unit) {
		return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
	}

	public static final class Builder {
		private final List<DataType> mDataTypes = new ArrayList<DataType>();
		private long mStartNanos;
		private long mEndNanos;

		public Builder read(DataType dataType) {
			mDataTypes.add(dataType);
			return this;
		}

		public Builder setTimeRange(long start, long end, TimeUnit unit) {
			mStartNanos = unit.toNanos(start);
			mEndNanos = unit.toNanos(end);
			return this;
		}

		public DataReadRequest build() {
			// Google Fit's build also requires a positive start time; this stub accepts a zero or
			// negative start if the end is later.
			if (mDataTypes.isEmpty() || mEndNanos <= mStartNanos) {
				throw new IllegalStateException("a data type and a time range are required");
			}
			return new DataReadRequest(this);
		}
	}
}
