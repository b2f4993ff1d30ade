/*
 * Serializable chart point holding a timestamp, a numeric value, a HealthStatus and a measured
 * flag, ordered by timestamp so lists of points sort chronologically.
 */
package com.zalsarel.android.mo.domain.dto;

import java.io.Serializable;

public class ChartValuesData implements Serializable, Comparable<ChartValuesData> {
	
	private static final long serialVersionUID = 1L;
	private long date;                     // timestamp of date
	private double value;
	private HealthStatus status;
	/**
	 * Defaults to true, so a new point counts as a measurement unless setMesure(false) is called.
	 */
	private boolean isMesure = true; 
	
	public long getDate() {
		return date;
	}
	
	public void setDate(long date) {
		this.date = date;
	}
	
	public double getValue() {
		return value;
	}
	
	public void setValue(double value) {
		this.value = value;
	}

	public HealthStatus getStatus() {
		return status;
	}

	public void setStatus(HealthStatus status) {
		this.status = status;
	}

	public boolean isMesure() {
		return isMesure;
	}

	public void setMesure(boolean isMesure) {
		this.isMesure = isMesure;
	}

	@Override
	public int compareTo(ChartValuesData another) {
		// Ascending by date, compared directly rather than by subtraction so far-apart long values
		// cannot overflow; e.g. dates 5 and 3 give 1, equal dates give 0.
		return getDate() > another.getDate() ? 1 : getDate() < another.getDate() ? -1 : 0;
	}
}
