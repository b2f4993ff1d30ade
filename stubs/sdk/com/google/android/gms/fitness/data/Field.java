// Stand-in for Google Fit's Field: a named, typed value of a DataType.
package com.google.android.gms.fitness.data;

public final class Field {
	public static final int FORMAT_FLOAT = 2;
	public static final Field FIELD_WEIGHT = zzn("weight", FORMAT_FLOAT);

	private final String mName;
	private final int mFormat;

	private Field(String name, int format) {
		mName = name;
		mFormat = format;
	}

	/** Makes a field of a custom data type. */
	public static Field zzn(String name, int format) {
		return new Field(name, format);
	}

	public String getName() {
		return mName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Field && ((Field) o).mName.equals(mName) && ((Field) o).mFormat == mFormat;
	}

	@Override
	public int hashCode() {
		return mName.hashCode() * 31 + mFormat;
	}

	@Override
	public String toString() {
		return mName + "(" + mFormat + ")";
	}
}
