package com.zalsarel.android.mo.domain.common;

import java.util.List;

/**
 * A data point whose owner is not known yet, with the candidate owners ranked by probability.
 */
public class HistoryDataPoint extends DataPoint {

	private static final long serialVersionUID = 1L;

	private List<Candidate> candidates;

	public List<Candidate> getCandidates() {
		return candidates;
	}

	public void setCandidates(List<Candidate> candidates) {
		this.candidates = candidates;
	}
}
