// Stand-in for Google Fit's DataReadResult: the data sets a history read found.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataSet;

import java.util.Collections;
import java.util.List;

public final class DataReadResult implements Result {
	private final List<DataSet> mDataSets;
	private final Status mStatus;

	public DataReadResult(List<DataSet> dataSets, Status status) {
		mDataSets = Collections.unmodifiableList(dataSets);
		mStatus = status;
	}

	/** Only aggregated reads give buckets; the stand-in makes none. */
	public List<Bucket> getBuckets() {
		return Collections.emptyList();
	}

	public List<DataSet> getDataSets() {
		return mDataSets;
	}

	@Override
	public Status getStatus() {
		return mStatus;
	}
}
