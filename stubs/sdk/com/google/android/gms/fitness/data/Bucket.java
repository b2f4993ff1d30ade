// Stand-in for Google Fit's Bucket: aggregated data sets. The stand-in reads no aggregates, so a
// DataReadResult holds none.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class Bucket {
	private final List<DataSet> mDataSets = new ArrayList<DataSet>();

	public List<DataSet> getDataSets() {
		return mDataSets;
	}
}
