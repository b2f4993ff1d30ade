package com.zalsarel.android.mo.domain.dto;

/**
 * A point of a growth percentile curve: the weight in kg at an age in months.
 */
public class DTOLinePoint extends BaseObject {

	private static final long serialVersionUID = 1L;
	private double month;
	private double weight;

	public double getMonth() {
		return month;
	}

	public double getWeight() {
		return weight;
	}
}
