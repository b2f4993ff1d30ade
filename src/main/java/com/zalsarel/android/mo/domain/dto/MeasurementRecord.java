/*
 * A value object for one measured point: a time, weight, body fat percentage, fetal weight, an
 * abnormal flag, the user's physical state and growth figures. Numbers default to 0 and the
 * abnormal flag to false, so an unset value reads as 0 rather than as missing.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;

/**
 * @title: MeasurementRecord.java
 * @description: 测量记录
 */
public class MeasurementRecord extends BaseObject {

	private static final long serialVersionUID = 1L;

	private long time;
	private double weight = 0;
	private double bfp = 0;
	private double fetalWeight = 0;
	private boolean abnormal = false;
	/**
	 * state stays null until setState is called.
	 */
	private DTOUserProfile.PhysicalState state;
	private double growthPercentage;
	private HealthStatus growthStatus;
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getBfp() {
		return bfp;
	}

	public void setBfp(double bfp) {
		this.bfp = bfp;
	}
	public boolean isAbnormal() {
		return abnormal;
	}

	public void setAbnormal(boolean abnormal) {
		this.abnormal = abnormal;
	}

	public double getFetalWeight() {
		return fetalWeight;
	}

	public void setFetalWeight(double fetalWeight) {
		this.fetalWeight = fetalWeight;
	}
	public DTOUserProfile.PhysicalState getState() {
		return state;
	}

	public void setState(DTOUserProfile.PhysicalState state) {
		this.state = state;
	}
    public double getGrowthPercentage() {
        return growthPercentage;
    }
    public HealthStatus getGrowthStatus() {
        return growthStatus;
    }
}
