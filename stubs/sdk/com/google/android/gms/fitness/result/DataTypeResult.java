// Stand-in for Google Fit's DataTypeResult: a custom data type that was read or created, or null.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public final class DataTypeResult implements Result {
	private final DataType mDataType;
	private final Status mStatus;

	public DataTypeResult(DataType dataType, Status status) {
		mDataType = dataType;
		mStatus = status;
	}

	public DataType getDataType() {
		return mDataType;
	}

	@Override
	public Status getStatus() {
		return mStatus;
	}
}
