/*
 * Holds one goal entry, a GoalDataPointType with a boxed Double value, and declares a listener
 * that hands back the list of goal points a user has picked.
 */
package com.zalsarel.android.mo.domain.common;

import com.zalsarel.android.mo.domain.dto.BaseObject;

import java.util.List;

public class GoalDataPoint extends BaseObject{
	
	private static final long serialVersionUID = 1L;

	private GoalDataPointType type;
	/**
	 * Boxed so it can be null; getValue returns it as is, so callers must check before unboxing to
	 * double.
	 */
	private Double value;
	
	public static enum GoalDataPointType {
		GOAL_WEIGHT, GOAL_DATE, 
		MENSTRUAL_PERIOD_START, MENSTRUAL_PERIOD_END, 
		EDC, BABY_BIRTHDAY
	}

	public GoalDataPoint() {
	}

	public GoalDataPoint(GoalDataPointType type, Double value) {
		super();
		this.type = type;
		this.value = value;
	}

	public GoalDataPointType getType() {
		return type;
	}

	public void setType(GoalDataPointType type) {
		this.type = type;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
	
	/** 获得 {@link GoalDataPoint 选择List} */
	public interface GoalDataPointListener {
		List<GoalDataPoint> getPickedGoalDataPoints();
	}
}
