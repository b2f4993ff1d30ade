// Stand-in for Google Fit's History API: keeps inserted data points in memory (for the process) and
// reads back those of the requested data types that fall in the requested time range.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryApi {
	/** Points by data type name. */
	private final Map<String, List<DataPoint>> mPoints = new HashMap<String, List<DataPoint>>();

	HistoryApi() {
	}

	public synchronized PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
		String type = dataSet.getDataType().getName();
		if (!mPoints.containsKey(type)) {
			mPoints.put(type, new ArrayList<DataPoint>());
		}
		mPoints.get(type).addAll(dataSet.getDataPoints());
		return new PendingResult<Status>(Status.SUCCESS);
	}

	/** One data set per requested type, with the points that overlap [start, end). */
	public synchronized PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
		long start = request.getStartTime(TimeUnit.NANOSECONDS);
		long end = request.getEndTime(TimeUnit.NANOSECONDS);
		List<DataSet> dataSets = new ArrayList<DataSet>();
		for (DataType type : request.getDataTypes()) {
			DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type)
					.setType(DataSource.TYPE_RAW).build());
			List<DataPoint> points = mPoints.get(type.getName());
			if (points != null) {
				for (DataPoint point : points) {
					if (point.getStartTime(TimeUnit.NANOSECONDS) < end && point.getEndTime(TimeUnit.NANOSECONDS) >= start) {
						dataSet.add(point);
					}
				}
			}
			dataSets.add(dataSet);
		}
		return new PendingResult<DataReadResult>(new DataReadResult(dataSets, Status.SUCCESS));
	}
}
