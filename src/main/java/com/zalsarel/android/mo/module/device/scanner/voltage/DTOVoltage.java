/*
 * Holds one device's latest battery reading as an ORMLite table row, with one row per MAC address.
 * The row also stores the day number of the reading, the device name, and whether the server has
 * accepted the reading.
 */
package com.zalsarel.android.mo.module.device.scanner.voltage;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.domain.dto.BaseObject;

@DatabaseTable
public class DTOVoltage extends BaseObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * These column-name strings equal the field names, so queries built with them match the
	 * generated columns.
	 */
	public static final String COLUMN_DEVICE_MAC = "macAddress";
	public static final String COLUMN_UNO_DAYS = "updateUanoDays";
	public static final String COLUMN_DEVICE_NAME = "deviceName";
	
	/**
	 * The MAC is the id column, so each device has at most one row.
	 */
	@DatabaseField(id=true)
	private String macAddress;
	@DatabaseField
	private float voltage;
	/**
	 * VoltageHandler stores TimeUtil.toDays of the reading time here, and resets it to 0 when the
	 * upload fails.
	 */
	@DatabaseField
	private long updateUanoDays;
	@DatabaseField
	private String deviceName;
	/**
	 * Stays false until the upload callback succeeds and saves the row again.
	 */
	@DatabaseField
	private boolean isSynced;
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public float getVoltage() {
		return voltage;
	}
	
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}
	
	public long getUpdateUanoDays() {
		return updateUanoDays;
	}
	
	public void setUpdateUanoDays(long updateUanoDays) {
		this.updateUanoDays = updateUanoDays;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean isSynced) {
		this.isSynced = isSynced;
	}
}
