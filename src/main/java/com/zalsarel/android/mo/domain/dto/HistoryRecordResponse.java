/*
 * Holds one batch of measurement history, grouped as MeasurementRecordList entries, together with
 * a hasMore flag, the user's weight status and several weight targets. Goal weight and
 * pre-pregnancy weight are stored raw and passed through UnitConverter.getConvertedWeight on every
 * read. The recommended bounds and mean are returned as stored. getWeightReference either returns
 * the list set from outside or, in the pregnancy case, rebuilds it from the recommended bounds.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.framework.UnitConverter;

import java.util.ArrayList;

/**
 * @title: HistoryRecordResponse.java
 * @description: 历史信息记录
 */
public class HistoryRecordResponse extends BaseObject {

	private static final long serialVersionUID = 1L;

	boolean hasMore;
	private HealthStatus weightStatus;
	private ArrayList<MeasurementRecordList> history;
    private double goalWeight;
    private ArrayList<Double> weightReference;
    /**
     * A bound of 0 counts as absent: getWeightReference leaves it out of the list.
     */
    private double recommendedWeightLower = 0;
    private double recommendedWeightUpper = 0;
    private double recommendedWeightMean = 0;
    private double weightBeforePregnancy;
    
    public double getGoalWeight() {
        // setGoalWeight stores its argument as given, while this getter returns it after
        // conversion.
        return UnitConverter.getConvertedWeight(goalWeight);
    }
    /**
     * When isPregnant is true, the stored list is replaced by a new one holding the nonzero
     * bounds, lower first. For example, lower 55 and upper 68 give [55.0, 68.0], lower 0 and upper
     * 68 give [68.0], and both 0 give an empty list. This overwrites anything passed to
     * setWeightReference. When isPregnant is false, the stored list is returned as is, and it is
     * null if none was set.
     */
    public ArrayList<Double> getWeightReference(boolean isPregnant) {
        if (isPregnant) {
            weightReference = new ArrayList<Double>();
            if (recommendedWeightLower != 0) {
                weightReference.add(recommendedWeightLower);
            }
            if (recommendedWeightUpper != 0) {
                weightReference.add(recommendedWeightUpper);
            }
        }
        return weightReference;
    }
	
	public boolean isHasMore() {
		return hasMore;
	}
	public HealthStatus getWeightStatus() {
		return weightStatus;
	}
	public void setWeightStatus(HealthStatus weightStatus) {
		this.weightStatus = weightStatus;
	}
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public ArrayList<MeasurementRecordList> getHistory() {
		return history;
	}

	public void setHistory(ArrayList<MeasurementRecordList> history) {
		this.history = history;
	}
    public void setGoalWeight(double goalWeight) {
        this.goalWeight = goalWeight;
    }
    public void setWeightReference(ArrayList<Double> weightReference) {
        this.weightReference = weightReference;
    }
    public double getWeightBeforePregnancy() {
        return UnitConverter.getConvertedWeight(weightBeforePregnancy);
    }
    public double getRecommendedWeightLower() {
        return recommendedWeightLower;
    }
    public void setRecommendedWeightLower(double recommendedWeightLower) {
        this.recommendedWeightLower = recommendedWeightLower;
    }
    public double getRecommendedWeightUpper() {
        return recommendedWeightUpper;
    }
    public void setRecommendedWeightUpper(double recommendedWeightUpper) {
        this.recommendedWeightUpper = recommendedWeightUpper;
    }
    public double getRecommendedWeightMean() {
        return recommendedWeightMean;
    }
    public void setRecommendedWeightMean(double recommendedWeightMean) {
        this.recommendedWeightMean = recommendedWeightMean;
    }
}
