package com.zalsarel.lib.core.response;

/**
 * Puts the scale into its firmware upgrade (bootloader) mode. No data.
 * 
 * ResponseId: 0x90 0x10. Ids chosen here, not known from the scale, because the code named
 * none; the other chosen ones are in ScaleResetResponse (0x9020), DisplayFOAResponse (0x9040),
 * M2ScaleUpgradeWifiResponse (0x9120) and M2ScaleUpgradeBLEResponse (0x9130).
 */
public class ScaleFOAResponse extends BaseAppResponseV2 {

	public ScaleFOAResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x90, 0x10 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] {};
	}
}
