package com.zalsarel.lib.core.response;

/**
 * M2 scale: starts the upgrade of its wifi module. No data.
 * 
 * ResponseId: 0x91 0x20 (chosen, see ScaleFOAResponse).
 */
public class M2ScaleUpgradeWifiResponse extends BaseAppResponseV2 {

	public M2ScaleUpgradeWifiResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x91, 0x20 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] {};
	}
}
