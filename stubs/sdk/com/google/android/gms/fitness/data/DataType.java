// Stand-in for Google Fit's DataType: a named kind of data and its fields.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Google Fit's DataType equals compares name and fields; this stub keeps identity equality.
 */
public final class DataType {
	public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", Field.FIELD_WEIGHT);
	public static final DataType TYPE_BODY_FAT_PERCENTAGE = new DataType("com.google.body.fat.percentage",
			Field.zzn("percentage", Field.FORMAT_FLOAT));
	public static final DataType TYPE_BASAL_METABOLIC_RATE = new DataType("com.google.calories.bmr",
			Field.zzn("calories", Field.FORMAT_FLOAT));

	private final String mName;
	private final List<Field> mFields;

	public DataType(String name, Field... fields) {
		mName = name;
		mFields = Collections.unmodifiableList(Arrays.asList(fields.clone()));
	}

	public String getName() {
		return mName;
	}

	public List<Field> getFields() {
		return mFields;
	}

	@Override
	public String toString() {
		return "DataType{" + mName + mFields + "}";
	}
}
