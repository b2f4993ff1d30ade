package com.zalsarel.lib.core.response;

/**
 * Restarts the scale. No data.
 * 
 * ResponseId: 0x90 0x20 (chosen, see ScaleFOAResponse).
 */
public class ScaleResetResponse extends BaseAppResponseV2 {

	public ScaleResetResponse() {
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x90, 0x20 };
	}

	@Override
	public byte[] getRealDataBody() {
		return new byte[] {};
	}
}
