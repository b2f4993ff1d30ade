/*
 * An ORMLite table row for one measurement, keyed by entityId, holding body metrics, scale mode,
 * two flags, fetal id and error, and three arrays of recent values. The DTOPersonalAnalyticsData
 * constructor copies ten values in, and getDtoPersonalAnalyticsData copies the same ten back out.
 * Scale mode, flags, fetal id, fetal weight error and the arrays are not carried either way.
 * Getters return stored values without unit conversion, and the display methods format those raw
 * values.
 */
package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@DatabaseTable
public class DTOPendingDatapointForGoogleFit extends BaseObject {

	public static final String CACHE_KEY = DTOPendingDatapointForGoogleFit.class
			.getSimpleName();

	private static final long serialVersionUID = 1L;
	
	/**
	 * entityId is the row's primary key and is supplied by the caller, here copied from the source
	 * DTO in the converting constructor rather than generated by the database.
	 */
	@DatabaseField(id = true, allowGeneratedIdInsert = false)
	private String entityId;
	
	/**
	 * DataType.SERIALIZABLE stores each array as one serialized column, so an array is always read
	 * and written whole.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Double[] latestFetalWeightList, latestWeightList, latestBfpList;
	
	/**
	 * ENUM_STRING stores the constant's name, so renaming a constant stops stored rows from
	 * matching it.
	 */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	private ScaleMode scaleMode;
	@DatabaseField
	private boolean abnormal, scaleImpFlag;
	
	@DatabaseField
	private long measureTime;
	@DatabaseField
	private double weight, bmi, bodyWater, bodyMuscle, bodyBone, bfp, basalMetabolism, fetalWeight;
	
	@DatabaseField
	private String fetalId;
	@DatabaseField(dataType = DataType.ENUM_STRING)
	private DTOPersonalAnalyticsData.FetalWeightError fetalWeightError;

	public enum ScaleMode {
		SAFE, NORMAL
	}
	
	/**
	 * The no-argument constructor lets ORMLite create instances when it reads rows.
	 */
	public DTOPendingDatapointForGoogleFit() {
		
	}
	
	/**
	 * Copies ten values from dto. scaleMode, fetalId and fetalWeightError stay null, the flags
	 * stay false and the arrays stay null until set separately.
	 */
	public DTOPendingDatapointForGoogleFit(DTOPersonalAnalyticsData dto) {
		this.setWeight(dto.getWeight());
		this.setBmi(dto.getBmi());
		this.setBfp(dto.getBfp());
		this.setBodyBone(dto.getBodyBone());
		this.setBodyMuscle(dto.getBodyMuscle());
		this.setBodyWater(dto.getBodyWater());
		this.setBasalMetabolism(dto.getBasalMetabolism());
		this.setFetalWeight(dto.getFetalWeight());
		this.setMeasureTime(dto.getMeasureTime());
		this.setEntityId(dto.getEntityId());
	}

	public DTOPersonalAnalyticsData.FetalWeightError getFetalWeightError() {
		return fetalWeightError;
	}
	
	public void setFetalWeightError(DTOPersonalAnalyticsData.FetalWeightError fetalWeightError) {
		this.fetalWeightError = fetalWeightError;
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

	public String getFetalId() {
		return fetalId;
	}

	public void setFetalId(String fetalId) {
		this.fetalId = fetalId;
	}

	/**
	 * A null array gives a new empty ArrayList. Otherwise Arrays.asList wraps the stored array, so
	 * set() writes through to it and add or remove throw UnsupportedOperationException; the other
	 * two list getters behave the same way.
	 */
	public List<Double> getLatestFetalWeightList() {
		return latestFetalWeightList != null ? Arrays.asList(latestFetalWeightList) : new ArrayList<Double>();
	}
	
	public void setLatestFetalWeightList(Double[] latestFetalWeightList) {
		this.latestFetalWeightList = latestFetalWeightList;
	}
	
	public List<Double> getLatestWeightList() {
		return latestWeightList != null ? Arrays.asList(latestWeightList) : new ArrayList<Double>();
	}
	
	public void setLatestWeightList(Double[] latestWeightList) {
		this.latestWeightList = latestWeightList;
	}
	
	public List<Double> getLatestBfpList() {
		return latestBfpList != null ? Arrays.asList(latestBfpList) : new ArrayList<Double>();
	}
	
	public void setLatestBfpList(Double[] latestBfpList) {
		this.latestBfpList = latestBfpList;
	}
	
	public boolean isAbnormal() {
		return abnormal;
	}

	public void setAbnormal(boolean abnormal) {
		this.abnormal = abnormal;
	}
	
	public ScaleMode getScaleMode() {
		return scaleMode;
	}

	public void setScaleMode(ScaleMode scaleMode) {
		this.scaleMode = scaleMode;
	}
	
	public boolean isScaleImpFlag() {
		return scaleImpFlag;
	}

	public void setScaleImpFlag(boolean scaleImpFlag) {
		this.scaleImpFlag = scaleImpFlag;
	}
	
	public double getFetalWeight() {
		return fetalWeight;
	}

	public void setFetalWeight(double fetalWeight) {
		this.fetalWeight = fetalWeight;
	}

	public long getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	public double getBmi() {
		return bmi;
	}

	public void setBmi(double bmi) {
		this.bmi = bmi;
	}

	public double getBodyWater() {
		return bodyWater;
	}

	public void setBodyWater(double bodyWater) {
		this.bodyWater = bodyWater;
	}

	public double getBodyMuscle() {
		return bodyMuscle;
	}

	public void setBodyMuscle(double bodyMuscle) {
		this.bodyMuscle = bodyMuscle;
	}

	public double getBodyBone() {
		return bodyBone;
	}

	public void setBodyBone(double bodyBone) {
		this.bodyBone = bodyBone;
	}

	public double getBasalMetabolism() {
		return basalMetabolism;
	}

	public void setBasalMetabolism(double basalMetabolism) {
		this.basalMetabolism = basalMetabolism;
	}
	
	public void setEntityId(String entityId) {
		this.entityId=entityId;
	}
	public String getEntityId() {
		return entityId;
	}
	
	public String getDisplayedBfp() {
		return TextUtil.getDoubleFormat(this.bfp);
	}
	
	/**
	 * A zero or negative fetal weight returns the default symbol rather than null. Above 1000 the
	 * value is divided by 1000 and shown with two decimals plus "kg"; 1000 or less keeps one
	 * decimal plus "g", so 850 gives 850 formatted plus "g".
	 */
	public String getDisplayedFetalWeight() {
		if (this.fetalWeight <= 0) {
			return ResourceReader.trans(R.string.default_symbol);
		} else if (this.fetalWeight > 1000) {
			return TextUtil.getDoubleFormat(this.fetalWeight / 1000, 2) + "kg";
		} else {
			return TextUtil.getDoubleFormat(this.fetalWeight, 1) + "g";
		}
	}
	
	/**
	 * Weight, muscle and bone divide the raw stored values by 1000 without unit conversion. HEIGHT
	 * and FETAL_WEIGHT have no branch here, so they leave value at 0 and return the default
	 * symbol.
	 */
	public String getDisplayedValue(DataPointType dataPointType) {
		double value = 0;
		if (dataPointType == DataPointType.WEIGHT) {
			value = this.weight / 1000;
		} else if (dataPointType == DataPointType.BODY_MUSCLE) {
			value = this.bodyMuscle / 1000;
		} else if (dataPointType == DataPointType.BODY_BONE) {
			value = this.bodyBone / 1000;
		} else if (dataPointType == DataPointType.BASAL_METABOLISM) {
			// Basal metabolism is rounded, so 1523.6 becomes 1524.0, formatted with zero decimals,
			// and returned early; it never reaches the getDoubleFormat(value, false) call the
			// other metrics share.
			value = Math.round(this.basalMetabolism);
			return (value != 0) ? TextUtil.getDoubleFormat(value, 0)
					: ResourceReader.trans(R.string.default_symbol);
		} else if (dataPointType == DataPointType.BMI) {
			value = this.bmi;
		} else if (dataPointType == DataPointType.BODY_WATER) {
			value = this.bodyWater;
		} else if (dataPointType == DataPointType.BFP) {
			value = this.bfp;
		}
		// Only an exact 0 maps to the default symbol; negative values are still formatted.
		return (value != 0) ? TextUtil.getDoubleFormat(value, false)
				: ResourceReader.trans(R.string.default_symbol);
	}
	
	/**
	 * Builds a new DTOPersonalAnalyticsData from the same ten fields the converting constructor
	 * reads; the flags, scale mode, fetal id and error, and the arrays of this row are left
	 * behind.
	 */
	public DTOPersonalAnalyticsData getDtoPersonalAnalyticsData() {
		DTOPersonalAnalyticsData apac=new DTOPersonalAnalyticsData();
		apac.setWeight(this.getWeight());
		apac.setBmi(this.getBmi());
		apac.setBfp(this.getBfp());
		apac.setBodyBone(this.getBodyBone());
		apac.setBodyMuscle(this.getBodyMuscle());
		apac.setBodyWater(this.getBodyWater());
		apac.setBasalMetabolism(this.getBasalMetabolism());
		apac.setFetalWeight(this.getFetalWeight());
		apac.setMeasureTime(this.getMeasureTime());
		apac.setEntityId(this.getEntityId());
		return apac;
	}
}
