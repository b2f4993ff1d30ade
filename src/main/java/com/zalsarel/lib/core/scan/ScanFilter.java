package com.zalsarel.lib.core.scan;

import java.util.List;

/**
 * Which devices MODeviceScanner passes on; a null list means no restriction.
 */
public class ScanFilter {

	private List<String> targetDevices;
	private List<String> targetName;

	/**
	 * @param targetDevices the MAC addresses to accept
	 * @param targetName the device names to accept
	 */
	public ScanFilter(List<String> targetDevices, List<String> targetName) {
		this.targetDevices = targetDevices;
		this.targetName = targetName;
	}

	public List<String> getTargetDevices() {
		return targetDevices;
	}

	public List<String> getTargetName() {
		return targetName;
	}
}
