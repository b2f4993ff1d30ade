/*
 * Carries a measurement that is waiting for confirmation, either as definite DataPoint results or
 * as candidate HistoryDataPoint entries.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.HistoryDataPoint;

import java.util.List;

/**
 * @title: PendingMeasurementResponse.java
 * @description: 待确认的测量结果（确定结果或候选结果）
 */
public class PendingMeasurementResponse extends BaseObject {

	private static final long serialVersionUID = 1L;
	private List<DataPoint> results;
	private List<HistoryDataPoint> possibleResults;

	public List<DataPoint> getResults() {
		return results;
	}

	public void setResults(List<DataPoint> results) {
		this.results = results;
	}

	public List<HistoryDataPoint> getPossibleResults() {
		return possibleResults;
	}

	public void setPossibleResults(List<HistoryDataPoint> possibleResults) {
		this.possibleResults = possibleResults;
	}

	/**
	 * Checks only results: a null or empty list gives false even when possibleResults has entries,
	 * so the candidates never affect the answer.
	 */
	public boolean hasCertainResult() {
		return results != null && !results.isEmpty();
	}
}
