package com.zalsarel.lib.core.response;

import java.nio.ByteBuffer;

/**
 * Puts the display into its firmware upgrade mode. Data: the hardware version (1 byte), then the
 * bytes of the software version.
 * 
 * ResponseId: 0x90 0x40 (chosen, see ScaleFOAResponse).
 */
public class DisplayFOAResponse extends BaseAppResponseV2 {

	private int hwVersion;
	private byte[] swVersion;

	public DisplayFOAResponse(int hwVersion, byte[] swVersion) {
		this.hwVersion = hwVersion;
		this.swVersion = swVersion;
		initializeAuthResponse();
	}

	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x90, 0x40 };
	}

	@Override
	public byte[] getRealDataBody() {
		ByteBuffer buffer = ByteBuffer.allocate(1 + swVersion.length);
		buffer.put((byte) hwVersion);
		buffer.put(swVersion);
		return buffer.array();
	}
}
