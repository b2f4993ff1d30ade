package com.zalsarel.android.mo.domain.dto;

/**
 * A tick of the chart's x axis: its date and the label shown for it.
 */
public class ChartXAxisPointData extends BaseObject {

	private static final long serialVersionUID = 1L;
	private long date;
	private String dateString;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}
}
