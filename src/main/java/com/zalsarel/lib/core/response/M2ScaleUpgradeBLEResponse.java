package com.zalsarel.lib.core.response;

/**
 * M2 scale: starts the upgrade of its Bluetooth module. No data.
 * 
 * ResponseId: 0x91 0x30 (chosen, see ScaleFOAResponse).
 */
public class M2ScaleUpgradeBLEResponse extends BaseAppResponseV2 {

	public M2ScaleUpgradeBLEResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x91, 0x30 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] {};
	}
}
