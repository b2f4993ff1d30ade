package com.zalsarel.android.mo.domain.dto;

import java.util.ArrayList;

/**
 * One reference series of a chart: either a fixed value (value > 0), drawn as a straight line,
 * or a curve of daily values.
 */
public class ChartReferencesData extends BaseObject {

	private static final long serialVersionUID = 1L;
	private ArrayList<ChartReferenceValues> values;
	private double value;
	private HealthStatus status;

	public ArrayList<ChartReferenceValues> getValues() {
		return values;
	}

	public double getValue() {
		return value;
	}

	public HealthStatus getStatus() {
		return status;
	}
}
