// Stand-in for Google Fit's DataSource: where the points of a DataSet come from.
package com.google.android.gms.fitness.data;

/**
 * Keeps no device or stream name and overrides no equals, so sources compare by identity, unlike
 * Google Fit, which compares stream identifiers.
 */
public final class DataSource {
	public static final int TYPE_RAW = 0;
	public static final int TYPE_DERIVED = 1;

	private final DataType mDataType;
	private final String mAppPackageName;
	private final String mName;
	private final int mType;

	private DataSource(Builder builder) {
		mDataType = builder.mDataType;
		mAppPackageName = builder.mAppPackageName;
		mName = builder.mName;
		mType = builder.mType;
	}

	public DataType getDataType() {
		return mDataType;
	}

	@Override
	public String toString() {
		return "DataSource{" + mType + ":" + mDataType.getName() + ":" + mAppPackageName + ":" + mName + "}";
	}

	public static final class Builder {
		private DataType mDataType;
		private String mAppPackageName;
		private String mName;
		private int mType = -1;

		public Builder setAppPackageName(String packageName) {
			mAppPackageName = packageName;
			return this;
		}

		public Builder setDataType(DataType dataType) {
			mDataType = dataType;
			return this;
		}

		public Builder setName(String name) {
			mName = name;
			return this;
		}

		public Builder setType(int type) {
			mType = type;
			return this;
		}

		public DataSource build() {
			if (mDataType == null || mType < 0) {
				throw new IllegalStateException("data type and source type must be set");
			}
			return new DataSource(this);
		}
	}
}
