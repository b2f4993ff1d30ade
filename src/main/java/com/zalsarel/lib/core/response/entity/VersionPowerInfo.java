package com.zalsarel.lib.core.response.entity;

/**
 * Versions and battery levels of the scale and its display, as read by VersionInfoResponse.
 */
public class VersionPowerInfo {

	public String scaleHWVersion;
	public String scaleSWVersion;
	public int scalePower;

	public String displayHWVersion;
	public String displaySWVersion;
	public int displayPower;
	/** 12 hex characters, no separators. */
	public String displayMacAddress;

	public String wifiVersion;

	public String getDisplayMacAddress() {
		return displayMacAddress;
	}

	@Override
	public String toString() {
		return "scaleHWVersion: " + scaleHWVersion + "\nscaleSWVersion: " + scaleSWVersion
				+ "\nscalePower: " + scalePower + "\ndisplayHWVersion: " + displayHWVersion
				+ "\ndisplaySWVersion: " + displaySWVersion + "\ndisplayPower: " + displayPower
				+ "\ndisplayMacAddress: " + displayMacAddress + "\nwifiVersion: " + wifiVersion;
	}
}
