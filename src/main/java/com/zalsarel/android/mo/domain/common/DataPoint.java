/*
 * Persists one timed measurement of a DataPointType for a target Entity in the data_point table
 * through ORMLite annotations, and converts between the stored unit and the value shown to the
 * user. Weight is stored at a thousand times the displayed number and height at a hundredth of it.
 * The target id, target type and day columns are filled through getters that recompute them from
 * target and time, so their own fields never reach the database.
 */
package com.zalsarel.android.mo.domain.common;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.CalculationUtil;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;

@DatabaseTable(tableName = "data_point")
public class DataPoint extends BaseObject {
	/**
	 * Column names for queries; the three client ones equal the columnName values on the
	 * getter-backed fields below.
	 */
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_VALUE = "value";

	// Client Expose 前缀
	public static final String COLUMN_CLIENT_TIME_OF_DAY = "client_time_of_day";
	public static final String COLUMN_CLIENT_TARGET_ENTITY_ID = "targetEntityId";
	public static final String COLUMN_CLIENT_TARGET_ENTITY_TYPE = "targetEntityType";

	/**
	 * Stored by constant name in the type column, so renaming a constant leaves rows already saved
	 * unreadable as that type.
	 */
	public static enum DataPointType {
		WEIGHT, HEIGHT, BMI, HEART_RATE, IMPEDANCE5K, IMPEDANCE50K, BFP, B_GLUCOSE, B_PRESSURE_HIGH, B_PRESSURE_LOW, FETAL_MV_1H, FETAL_MV_30M, FETAL_MV_20M, HGB, PARITY, F_AC, F_FL, F_BPD, F_HC, F_HL, F_OFD, F_FH, F_SEX, S_AXILLA, S_BICEPS, S_CALF, S_CHEST, S_ILIAC_CREST, S_TRICEPS, S_SUBSCAPULAR, S_SUPRASPINALE, S_ABDOMINAL, S_SUPRAILIAC, S_THIGH, C_FOREARM, C_GLUTEAL, C_WAIST, BODY_MUSCLE, BODY_WATER, BODY_BONE, BASAL_METABOLISM, FETAL_DELTA, FETAL_WEIGHT, GROWTH_PERCENTAGE;

		/**
		 * Picks a localized label: for the seven fetal F_ types, withOrignalSymbol true reads the
		 * full-name resource and false the abbreviation resource, e.g. F_BPD with false gives the
		 * BPD abbreviation string. Returns null when dataType is null.
		 */
		public static String translate(DataPointType dataType,
				boolean withOrignalSymbol) {
			if (dataType == null) {
				return null;
			} else {
				int tranlateResource = 0;
				int abbreviation = 0;

				switch (dataType) {
				case F_AC:
					tranlateResource = R.string.datapoint_type_F_AC;
					abbreviation = R.string.datapoint_type_AC;
					break;
				case F_FL:
					tranlateResource = R.string.datapoint_type_F_FL;
					abbreviation = R.string.datapoint_type_FL;
					break;
				case F_BPD:
					tranlateResource = R.string.datapoint_type_F_BPD;
					abbreviation = R.string.datapoint_type_BPD;
					break;
				case F_HC:
					tranlateResource = R.string.datapoint_type_F_HC;
					abbreviation = R.string.datapoint_type_HC;
					break;
				case F_HL:
					tranlateResource = R.string.datapoint_type_F_HL;
					abbreviation = R.string.datapoint_type_HL;
					break;
				case F_OFD:
					tranlateResource = R.string.datapoint_type_F_OFD;
					abbreviation = R.string.datapoint_type_OFD;
					break;
				case F_FH:
					tranlateResource = R.string.datapoint_type_F_FH;
					abbreviation = R.string.datapoint_type_FH;
				default:
					break;
				}

				String string = null;
				if (tranlateResource != 0) {
					if (withOrignalSymbol) {
						string = ResourceReader.trans(tranlateResource);
					} else {
						string = ResourceReader.trans(abbreviation);
					}
				} else {
					string = ResourceReader.trans(abbreviation);
				}
				return string;
			}
		}
	};

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	String id;

	/**
	 * The whole Entity is serialized into one column; the id and type columns below hold copies of
	 * parts of it as separate columns.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	Entity target;

	/**
	 * ORMLite reads this column through getTargetEntityId, so the saved value comes from target,
	 * not from this field; Expose marks it not to be serialized by Gson.
	 */
	@Expose(serialize = false)
	@DatabaseField(useGetSet = true, columnName = "targetEntityId")
	String targetEntityId;

	@Expose(serialize = false)
	@DatabaseField(useGetSet = true, columnName = "targetEntityType")
	String targetEntityType;

	@DatabaseField(dataType = DataType.ENUM_STRING)
	DataPointType type;

	@DatabaseField
	long time;

	@DatabaseField
	double value;

	/**
	 * Saved through getTimeOfDays, which derives the day from time, so a value passed to
	 * setTimeOfDays is not what gets stored.
	 */
	@Expose(serialize = false)
	@DatabaseField(useGetSet = true, columnName = "client_time_of_day")
	long timeOfDays;

	public DataPoint() {
	};

	/**
	 * time is a boxed Long unboxed on assignment, so a null time throws NullPointerException; id
	 * is left null.
	 */
	public DataPoint(Entity target, DataPointType type, Long time, double value) {
		this.target = target;
		this.type = type;
		this.time = time;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Entity getTarget() {
		return target;
	}

	public void setTarget(Entity target) {
		this.target = target;
	}

	public DataPointType getType() {
		return type;
	}

	public void setType(DataPointType type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * Ignores the timeOfDays field and recomputes from time with TimeUtil.toDays, keeping the
	 * saved day column in step with time.
	 */
	public long getTimeOfDays() {
		return TimeUtil.toDays(time);
	}

	public void setTimeOfDays(long timeOfDays) {
		this.timeOfDays = timeOfDays;
	}

	public void setTargetEntityId(String targetEntityId) {
		this.targetEntityId = targetEntityId;
	}

	/**
	 * Reads the id from target, so target must be set before saving or this throws
	 * NullPointerException; the same holds for getTargetEntityType.
	 */
	public String getTargetEntityId() {
		return target.getId();
	}

	public void setTargetEntityType(String targetEntityType) {
		this.targetEntityType = targetEntityType;
	}

	public String getTargetEntityType() {
		return target.getType().name();
	}

	/**
	 * Inverse of the weight and height display cases: weight 65.5 stores 65500, height 170 stores
	 * 1.7; all other types store the number unchanged.
	 */
	public void setDisplayedValue(double displayedValue) {
		if (getType() == DataPointType.WEIGHT) {
			this.value = displayedValue * 1000;
		} else if (type == DataPointType.HEIGHT) {
			this.value = displayedValue / 100;
		} else {
			this.value = displayedValue;
		}
	}

	/* 体重、身高、肌肉、骨量进行单位纠正，基础代谢取整，BMI按身高计算，其他维持base-unit */
	public String getDisplayedValue() {
		// Worked values before TextUtil formatting: weight 65500 shows 65.5, height 1.7 shows 170,
		// basal metabolism 1234.6 shows "1235"; BMI is recomputed rather than read from value.
		String displayed = null;
		if (getType() == DataPointType.WEIGHT) {
			displayed = TextUtil.getDoubleFormat(value / 1000.0d);
		} else if (type == DataPointType.HEIGHT) {
			displayed = TextUtil.getDoubleFormat(value * 100);
		} else if (type == DataPointType.BODY_MUSCLE) {
			displayed = TextUtil.getDoubleFormat(value / 1000.0d);
		} else if (type == DataPointType.BODY_BONE) {
			displayed = TextUtil.getDoubleFormat(value / 1000.0d);
		} else if (type == DataPointType.BASAL_METABOLISM) {
			displayed = String.valueOf(Math.round(value));
		} else if (type == DataPointType.BMI) {
			displayed = getCalculatedBmi();
		} else {
			displayed = TextUtil.getDoubleFormat(value);
		}
		return displayed;
	}

	/**
	 * Passes value divided by 1000 as the weight and the logged-in user's profile height to
	 * CalculationUtil.calBmiValue, so the result depends on the current login, not on this point's
	 * target.
	 */
	public String getCalculatedBmi() {
		double height = MoApplication.getLoggedUserProfile().getHeight();
		String bmi = TextUtil
				.getDoubleFormat(CalculationUtil.calBmiValue(value / 1000.0d,
						height));
		return bmi;
	}

	/**
	 * Shallow field-by-field copy: the target Entity reference is shared, and the copied id, type
	 * and day helper fields are still bypassed by their getters.
	 */
	@Deprecated
	public DataPoint copy() {
		DataPoint d = new DataPoint();
		d.setId(this.id);
		d.setTarget(this.target);
		d.setTargetEntityId(this.targetEntityId);
		d.setTargetEntityType(this.targetEntityType);
		d.setTime(this.time);
		d.setTimeOfDays(this.timeOfDays);
		d.setType(this.type);
		d.setValue(this.value);
		return d;
	}

}
