// Stand-in for Google Fit's DataTypeCreateRequest: the name and fields of a custom data type.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataTypeCreateRequest {
	private final String mName;
	private final List<Field> mFields;

	private DataTypeCreateRequest(Builder builder) {
		mName = builder.mName;
		mFields = Collections.unmodifiableList(new ArrayList<Field>(builder.mFields));
	}

	public String getName() {
		return mName;
	}

	public List<Field> getFields() {
		return mFields;
	}

	public static final class Builder {
		private String mName;
		private final List<Field> mFields = new ArrayList<Field>();

		public Builder setName(String name) {
			mName = name;
			return this;
		}

		public Builder addField(Field field) {
			mFields.add(field);
			return this;
		}

		public DataTypeCreateRequest build() {
			if (mName == null || mFields.isEmpty()) {
				throw new IllegalStateException("a name and a field are required");
			}
			return new DataTypeCreateRequest(this);
		}
	}
}
