// Stand-in for Google Fit's Config API: custom data types, created and read by name, kept in memory.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.result.DataTypeResult;

import java.util.HashMap;
import java.util.Map;

public class ConfigApi {
	private static final int ERROR = 13;

	private final Map<String, DataType> mTypes = new HashMap<String, DataType>();

	ConfigApi() {
	}

	/** Creates the type, or gives the one of that name if its fields are the same. */
	public synchronized PendingResult<DataTypeResult> createCustomDataType(GoogleApiClient client, DataTypeCreateRequest request) {
		DataType type = mTypes.get(request.getName());
		if (type == null) {
			type = new DataType(request.getName(), request.getFields().toArray(new Field[0]));
			mTypes.put(type.getName(), type);
		} else if (!type.getFields().equals(request.getFields())) {
			return new PendingResult<DataTypeResult>(new DataTypeResult(null,
					new Status(ERROR, "data type " + type.getName() + " exists with other fields")));
		}
		return new PendingResult<DataTypeResult>(new DataTypeResult(type, Status.SUCCESS));
	}

	public synchronized PendingResult<DataTypeResult> readDataType(GoogleApiClient client, String name) {
		DataType type = mTypes.get(name);
		Status status = type != null ? Status.SUCCESS : new Status(ERROR, "unknown data type " + name);
		return new PendingResult<DataTypeResult>(new DataTypeResult(type, status));
	}
}
