/*
 * An ORMLite-mapped row for one scale reading, holding weight, impedance, a UTC timestamp, the
 * source device and a cloud-sync flag. copyFromScaleDateEntity builds a row from a new reading
 * plus a device ID. convert2ScaleDataEntity turns a stored row back into the reading type, leaving
 * out the device ID and the sync flag.
 */
package com.zalsarel.android.mo.domain.dto;

import java.math.BigDecimal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.lib.core.entity.ScaleDataEntity;

@DatabaseTable
public class HistoryDataEntiy extends BaseObject {
	/**
	 * Matches the field name syncedWithCloud, which ORMLite uses as the column name by default, so
	 * queries on the sync flag can use this constant.
	 */
	public static final String COLUMN_IS_SYNCED_WITH_CLOUD = "syncedWithCloud";
	private static final long serialVersionUID = 1L;

	@DatabaseField
	private double weight;
	@DatabaseField
	private double impedance;
	/**
	 * utcTime is the primary key, so two readings with the same timestamp map to one row.
	 */
	@DatabaseField(id = true)
	// 注意：这个编号里保存的是UTC时间！！
	private long utcTime;

	@DatabaseField
	private boolean syncedWithCloud;

	@DatabaseField
	private String deviceId;

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getImpedance() {
		return impedance;
	}

	public void setImpedance(double impedance) {
		this.impedance = impedance;
	}

	/**
	 * 该编号里保存的是UTC时间！数据库主键
	 * 
	 * @return 该编号里保存的是UTC时间！数据库主键
	 */
	public long getUtcTime() {
		return utcTime;
	}

	public void setUtcTime(long utcTime) {
		this.utcTime = utcTime;
	}
	
	public long getWeightInGram()
	{
		// BigDecimal.valueOf goes through the double's decimal string, so the scaling by 1000 is
		// exact before longValue truncates toward zero. For example, 1.005 becomes 1005, whereas
		// 1.005 * 1000 in double arithmetic gives 1004.9999999999999 and would cast to 1004.
		// Likewise, 65.4321 becomes 65432.
		return BigDecimal.valueOf(weight).movePointRight(3).longValue();
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * @param syncedWithCloud
	 *            the syncedWithCloud to set
	 */
	public void setSyncedWithCloud(boolean syncedWithCloud) {
		this.syncedWithCloud = syncedWithCloud;
	}

	/**
	 * @return the syncedWithCloud
	 */
	public boolean isSyncedWithCloud() {
		return syncedWithCloud;
	}
	/**
	 * 
	 * @title: copyFromScaleDateEntity
	 * @description: 从体脂秤的数据结果拷贝入库用的对象
	 * @param data 体脂秤的数据结果
	 * @param deviceId 设备ID
	 * @return 入库用的对象
	 */
	public static HistoryDataEntiy copyFromScaleDateEntity(
			ScaleDataEntity data, String deviceId) {
		// syncedWithCloud is left at false, so every copied reading starts out as not synced.
		HistoryDataEntiy rs = new HistoryDataEntiy();
		rs.setImpedance(data.getImpedance());
		rs.setUtcTime(data.getUtcTime());
		rs.setWeight(data.getWeight());
		rs.setDeviceId(deviceId);
		return rs;
	}

	/**
	 * 
	 * @title: convert2ScaleDataEntity
	 * @description: 从入库用的对象转换为体脂秤的数据结果
	 * @return 体脂秤的数据结果
	 */
	public ScaleDataEntity convert2ScaleDataEntity() {
		ScaleDataEntity rs = new ScaleDataEntity();
		rs.setWeight(weight);
		rs.setImpedance(impedance);
		rs.setUtcTime(utcTime);
		return rs;
	}

}
