/*
 * Builds the message with command 0x90 0x70, whose one-byte body is 1 when the switch is on and 0
 * when it is off.
 */
package com.zalsarel.lib.core.response;

/**
 * 
 * ResponseId：0x90 0x70
 * 
 */
public class ScaleClearResponse extends BaseAppResponseV2 {
	
	private byte switchFlag = 1;

	public ScaleClearResponse(boolean isOn) {
		this.switchFlag = (byte) (isOn ? 1 : 0);
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[]{(byte)0x90, 0x70 };
	}

	@Override
	public byte[] getRealDataBody()  {
		return new byte []{ switchFlag };
	}

}
