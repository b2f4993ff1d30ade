package com.zalsarel.android.mo.domain.dto;

/**
 * The latest chart value, with its change from the measurement before it.
 */
public class ChartLatestData extends ChartValuesData {

	private static final long serialVersionUID = 1L;
	private double delta;

	public double getDelta() {
		return delta;
	}
}
