// Stand-in for Google Fit's Value: the value of one field of a DataPoint.
package com.google.android.gms.fitness.data;

public final class Value {
	private boolean mSet;
	private float mFloat;

	Value() {
	}

	public void setFloat(float value) {
		mFloat = value;
		mSet = true;
	}

	@Override
	public String toString() {
		return mSet ? Float.toString(mFloat) : "unset";
	}
}
