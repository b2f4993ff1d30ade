/*
 * Holds one latest body measurement (time, weight, height, BMI, weight change, body water, muscle,
 * bone, BFP, basal metabolism, fetal weight), a lazily created summary of per-metric statuses and
 * reference ranges, and methods that turn values into display strings. Setters store values as
 * given, while the weight, weight-change, muscle and bone getters pass the stored value through
 * UnitConverter.getConvertedWeight. The display methods build on those getters, so they show
 * converted figures. getDisplayedValue picks one metric by DataPointType, scales it, and formats
 * it, or returns the default symbol when the result is zero. The inner StatusSummary and
 * RangeReference classes are non-static, so each instance belongs to an enclosing
 * DTOLatestMeasurement.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;

import java.io.Serializable;

public class DTOLatestMeasurement extends BaseObject {

	/**
	 * The key is the simple class name, so renaming the class changes the key.
	 */
	public static final String CACHE_KEY = DTOLatestMeasurement.class
			.getSimpleName();

	private static final long serialVersionUID = 4626453474851022440L;
	private long measureTime;
	/**
	 * Only weight, weightChange, bodyMuscle and bodyBone are converted when read; the other fields
	 * are returned exactly as stored.
	 */
	private double weight, height, bmi, weightChange, bodyWater, bodyMuscle,
			bodyBone, bfp, basalMetabolism, fetalWeight;

	private StatusSummary statusSummary;

	/**
	 * Creates an empty StatusSummary on first call and keeps it, so this never returns null and
	 * repeated calls return the same object until setStatusSummary replaces it; setting null makes
	 * the next call create a fresh one.
	 */
	public StatusSummary getStatusSummary() {
		if (this.statusSummary == null) {
			this.statusSummary = new StatusSummary();
		}
		return this.statusSummary;
	}

	public void setStatusSummary(StatusSummary statusSummary) {
		this.statusSummary = statusSummary;
	}

	/**
	 * Returns the converted weight, not the stored field; code in this class that needs the raw
	 * value reads this.weight directly, as checkDataValidation does.
	 */
	public double getWeight() {
		return UnitConverter.getConvertedWeight(this.weight);
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public double getWeightChange() {
		return UnitConverter.getConvertedWeight(weightChange);
	}

	public void setWeightChange(double weightChange) {
		this.weightChange = weightChange;
	}

	public double getBfp() {
		return bfp;
	}

	public void setBfp(double bfp) {
		this.bfp = bfp;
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
		return UnitConverter.getConvertedWeight(bodyMuscle);
	}

	public void setBodyMuscle(double bodyMuscle) {
		this.bodyMuscle = bodyMuscle;
	}

	public double getBodyBone() {
		return UnitConverter.getConvertedWeight(bodyBone);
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

	public String getDisplayedBfp() {
		return TextUtil.getDoubleFormat(this.bfp);
	}

	/**
	 * This goes through getWeightChange(), so the change is converted like the weight before
	 * dividing by 1000.
	 */
	public String getDisplayedChangedWeight() {
		return TextUtil.getDoubleFormat(this.getWeightChange() / 1000);
	}
	
	public String getDisplayedFetalWeight() {
		// A zero or negative fetal weight gives null here, so callers must handle null rather than
		// a placeholder string.
		if (this.fetalWeight <= 0) {
			return null;
		} else if (this.fetalWeight > 1000) {
			return TextUtil.getDoubleFormat(this.fetalWeight / 1000, 2) + "kg";
		} else {
			return TextUtil.getDoubleFormat(this.fetalWeight, 1) + "g";
		}
	}

	/**
	 * Weight, muscle and bone use the converted getters and then divide by 1000; height is
	 * multiplied by 100, so 1.72 gives 172.0; basal metabolism is rounded to a whole number; BMI,
	 * water and BFP are used as stored. A type with no branch leaves value at 0 and yields the
	 * default symbol.
	 */
	public String getDisplayedValue(DataPointType dataPointType) {
		double value = 0;
		if (dataPointType == DataPointType.WEIGHT) {
			value = this.getWeight() / 1000;
		} else if (dataPointType == DataPointType.HEIGHT) {
			value = this.height * 100;
		} else if (dataPointType == DataPointType.BODY_MUSCLE) {
			value = this.getBodyMuscle() / 1000;
		} else if (dataPointType == DataPointType.BODY_BONE) {
			value = this.getBodyBone() / 1000;
		} else if (dataPointType == DataPointType.BASAL_METABOLISM) {
			value = Math.round(this.basalMetabolism);
		} else if (dataPointType == DataPointType.BMI) {
			value = this.bmi;
		} else if (dataPointType == DataPointType.BODY_WATER) {
			value = this.bodyWater;
		} else if (dataPointType == DataPointType.BFP) {
			value = this.bfp;
		} else if (dataPointType == DataPointType.FETAL_WEIGHT) {
			// A positive fetal weight skips the shared formatter and returns whatever
			// ChartDataHandle.getBabyWeightByUnitConfig produces; zero falls through to the
			// default symbol below.
			value = this.getFetalWeight();
			if (value > 0) {
				return ChartDataHandle.getBabyWeightByUnitConfig(value);
			}
		}
		// Only an exact 0 maps to the default symbol; negative values are still formatted.
		return (value != 0) ? TextUtil.getDoubleFormat(value)
				: ResourceReader.trans(R.string.default_symbol);
	}

	/**
	 * Only the raw stored weight is checked, not the converted getter, and it must be positive; no
	 * other field affects validity.
	 */
	public boolean checkDataValidation() {
		return this.weight > 0;
	}

	/**
	 * Pairs a HealthStatus with a RangeReference for each metric; all start null, and nothing in
	 * this class fills them. As an inner class it keeps a reference to its enclosing
	 * DTOLatestMeasurement, so serializing it also involves that instance.
	 */
	public class StatusSummary implements Serializable {

		private static final long serialVersionUID = 1L;

		private HealthStatus weight;
		private RangeReference weightReference;

		private HealthStatus bmi;
		private RangeReference bmiReference;
		private HealthStatus bfp;
		private RangeReference bfpReference;

		private HealthStatus water;
		private RangeReference waterReference;

		private HealthStatus bone;
		private RangeReference boneReference;

		private HealthStatus metabolism;
		private RangeReference metabolismReference;

		private HealthStatus fetalWeight;
		private RangeReference fetalWeightReference;

		private HealthStatus muscle;
		private RangeReference muscleReference;

		public HealthStatus getWeight() {
			return weight;
		}

		public void setWeight(HealthStatus weight) {
			this.weight = weight;
		}

		public HealthStatus getBmi() {
			return bmi;
		}

		public void setBmi(HealthStatus bmi) {
			this.bmi = bmi;
		}

		public HealthStatus getBfp() {
			return bfp;
		}

		public void setBfp(HealthStatus bfp) {
			this.bfp = bfp;
		}

		public HealthStatus getWater() {
			return water;
		}

		public void setWater(HealthStatus water) {
			this.water = water;
		}

		public HealthStatus getBone() {
			return bone;
		}

		public void setBone(HealthStatus bone) {
			this.bone = bone;
		}

		public HealthStatus getMetabolism() {
			return metabolism;
		}

		public void setMetabolism(HealthStatus metabolism) {
			this.metabolism = metabolism;
		}

		public HealthStatus getFetalWeight() {
			return fetalWeight;
		}

		public void setFetalWeight(HealthStatus fetalWeight) {
			this.fetalWeight = fetalWeight;
		}

		public HealthStatus getMuscle() {
			return muscle;
		}

		public void setMuscle(HealthStatus muscle) {
			this.muscle = muscle;
		}

		public RangeReference getFetalWeightReference() {
			return fetalWeightReference;
		}

		public void setFetalWeightReference(
				RangeReference fetalWeightReference) {
			this.fetalWeightReference = fetalWeightReference;
		}

		public RangeReference getWeightReference() {
			return weightReference;
		}

		public void setWeightReference(RangeReference weightReference) {
			this.weightReference = weightReference;
		}

		public RangeReference getBmiReference() {
			return bmiReference;
		}

		public void setBmiReference(RangeReference bmiReference) {
			this.bmiReference = bmiReference;
		}

		public RangeReference getBfpReference() {
			return bfpReference;
		}

		public void setBfpReference(RangeReference bfpReference) {
			this.bfpReference = bfpReference;
		}

		public RangeReference getWaterReference() {
			return waterReference;
		}

		public void setWaterReference(RangeReference waterReference) {
			this.waterReference = waterReference;
		}

		public RangeReference getBoneReference() {
			return boneReference;
		}

		public void setBoneReference(RangeReference boneReference) {
			this.boneReference = boneReference;
		}

		public RangeReference getMetabolismReference() {
			return metabolismReference;
		}

		public void setMetabolismReference(RangeReference metabolismReference) {
			this.metabolismReference = metabolismReference;
		}

		public RangeReference getMuscleReference() {
			return muscleReference;
		}

		public void setMuscleReference(RangeReference muscleReference) {
			this.muscleReference = muscleReference;
		}

	}

	/**
	 * A lower and upper bound, both 0 until set; nothing in this class requires lower to be at
	 * most upper.
	 */
	public class RangeReference implements Serializable {

		private static final long serialVersionUID = 1L;

		private double lower;
		private double upper;

		public double getLower() {
			return lower;
		}

		public void setLower(double lower) {
			this.lower = lower;
		}

		public double getUpper() {
			return upper;
		}

		public void setUpper(double upper) {
			this.upper = upper;
		}

	}
}
