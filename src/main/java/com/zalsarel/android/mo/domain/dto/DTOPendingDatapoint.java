package com.zalsarel.android.mo.domain.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.domain.common.DataPoint;

/**
 * A measurement of a device kept until the server confirms it. Rows have a generated key, so one
 * device may have several waiting.
 */
@DatabaseTable
public class DTOPendingDatapoint extends BaseObject {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String deviceId;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private DataPoint[] dataPoints;

	public String getDeviceId() {
		return deviceId;
	}

	public DataPoint[] getDataPoints() {
		return dataPoints;
	}
}
