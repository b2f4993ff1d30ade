package com.zalsarel.android.mo.domain.dto;

/**
 * The reference average of one chart day; ordered by date alone, like ChartValuesData.
 */
public class ChartReferenceValues extends BaseObject implements Comparable<ChartReferenceValues> {

	private static final long serialVersionUID = 1L;
	private long date;
	private double average;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public double getAverage() {
		return average;
	}

	public void setAverage(double average) {
		this.average = average;
	}

	@Override
	public int compareTo(ChartReferenceValues another) {
		return getDate() > another.getDate() ? 1 : getDate() < another.getDate() ? -1 : 0;
	}
}
