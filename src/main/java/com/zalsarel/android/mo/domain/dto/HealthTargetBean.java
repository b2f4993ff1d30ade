/*
 * Mutable holder filled through setters and read back by getters; nothing is computed or checked,
 * so any value, including null lists, passes through as set. Unlike the DTOs around it, it does
 * not extend BaseObject, so it shares none of that class's behaviour.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.common.DataPoint;

import java.util.ArrayList;

/**
 * One row of the health target list: a measured value with its status bar and, in pregnancy,
 * the week and day.
 */
public class HealthTargetBean {

	/** String resource of the name. */
	private int targetName;
	/**
	 * A drawable resource id. Like the name and description, it is an int that must be resolved
	 * through resources and reads 0 until set.
	 */
	private int iconDrawableId;
	/** String resource of the description. */
	private int targetDes;
	/**
	 * Status of the measured value; null until set.
	 */
	private HealthStatus healthStatus;
	private double progress;
	private ArrayList<String> states;
	/**
	 * Which kind of data point the row shows, taken from DataPoint.DataPointType.
	 */
	private DataPoint.DataPointType type;
	private String unit;
	private double value;
	/**
	 * Week is kept as a String and day as an int, so an unset week reads null while an unset day
	 * reads 0.
	 */
	private String week;
	private int day;
	/**
	 * Boxed Doubles, so an element may be null and unboxing it would throw.
	 */
	private ArrayList<Double> thresholds;
	private boolean drawValues;

	public int getTargetName() {
		return targetName;
	}

	public void setTargetName(int targetName) {
		this.targetName = targetName;
	}

	public int getIconDrawableId() {
		return iconDrawableId;
	}

	public void setIconDrawableId(int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}

	public int getTargetDes() {
		return targetDes;
	}

	public void setTargetDes(int targetDes) {
		this.targetDes = targetDes;
	}

	public HealthStatus getHealthStatus() {
		return healthStatus;
	}

	public void setHealthStatus(HealthStatus healthStatus) {
		this.healthStatus = healthStatus;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	/**
	 * Returns the stored list itself, not a copy, so a change through it changes the bean.
	 */
	public ArrayList<String> getStates() {
		return states;
	}

	public void setStates(ArrayList<String> states) {
		this.states = states;
	}

	public DataPoint.DataPointType getType() {
		return type;
	}

	public void setType(DataPoint.DataPointType type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * Like getStates, hands out the stored list itself.
	 */
	public ArrayList<Double> getThresholds() {
		return thresholds;
	}

	public void setThresholds(ArrayList<Double> thresholds) {
		this.thresholds = thresholds;
	}

	public boolean isDrawValues() {
		return drawValues;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}
}
