/*
 * Carries a firmware upgrade report for one device: its type, its scale MAC address and the stage
 * the upgrade reached.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.domain.entity.DTODevice.DeviceType;

public class DTOFwUpgradeFailureResponse extends BaseObject {
	private static final long serialVersionUID = 1L;
	private DeviceType deviceType;
	private String scaleMac;
	private ScaleUpgradeStatus status;
	
	
	public DeviceType getDeviceType() {
		return deviceType;
	}
	public String getScaleMac() {
		return scaleMac;
	}
	public ScaleUpgradeStatus getStatus() {
		return status;
	}
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	public void setScaleMac(String scaleMac) {
		this.scaleMac = scaleMac;
	}
	public void setStatus(ScaleUpgradeStatus status) {
		this.status = status;
	}
	/**
	 * START and COMPLETE are the only stages a report can carry.
	 */
	public static enum ScaleUpgradeStatus{
		START,COMPLETE;
	}
	
}
